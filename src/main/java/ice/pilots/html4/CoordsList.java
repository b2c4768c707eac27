/*
 * Parses a comma list of lengths into parallel value and type arrays, one slot per non-empty
 * token; "20%,*,100" gives values {20, 1, 100} and types {1, 2, 0}.
 */
package ice.pilots.html4;

import java.util.StringTokenizer;

/** A list such as "20%,*,100": values with their types, 0 pixels, 1 percent, 2 relative. */
class CoordsList
{
	private final int[] values, types;

	CoordsList(String list)
	{
		StringTokenizer st = new StringTokenizer(list, ",");
		values = new int[st.countTokens()];
		types = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			String s = st.nextToken().trim();
			if (s.endsWith("*")) {
				types[i] = 2;
				s = s.substring(0, s.length() - 1);
				// A bare "*" keeps this 1 because the empty rest fails to parse, while "3*" gives
				// 3.
				values[i] = 1;
			} else if (s.endsWith("%")) {
				types[i] = 1;
				s = s.substring(0, s.length() - 1);
			}
			try {
				values[i] = Integer.parseInt(s.trim());
			} catch (NumberFormatException e) {
			}
		}
	}

	int[] getListOfValues() { return values; }
	int[] getListOfTypes() { return types; }
}

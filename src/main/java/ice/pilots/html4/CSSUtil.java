package ice.pilots.html4;

import java.awt.Color;
import java.util.Hashtable;

/** Numbers and colours of CSS and HTML attributes. */
class CSSUtil
{
	private static final Hashtable<String, Color> colors = new Hashtable<>();

	static {
		String[] names = {"black", "silver", "gray", "white", "maroon", "red", "purple", "fuchsia", "green", "lime",
				"olive", "yellow", "navy", "blue", "teal", "aqua"};
		int[] rgb = {0x000000, 0xc0c0c0, 0x808080, 0xffffff, 0x800000, 0xff0000, 0x800080, 0xff00ff, 0x008000,
				0x00ff00, 0x808000, 0xffff00, 0x000080, 0x0000ff, 0x008080, 0x00ffff};
		for (int i = 0; i < names.length; i++)
			colors.put(names[i], new Color(rgb[i]));
		colors.put("grey", colors.get("gray"));
	}

	/** The number in s; NumberFormatException when s is not one. */
	static int parseInt(String s)
	{
		return Integer.parseInt(s.trim());
	}

	/** Defines a colour name for style sheets and attributes. */
	static void addColorDefinition(String name, Color color)
	{
		colors.put(name.toLowerCase(), color);
	}

	/** #rgb, #rrggbb, rgb(r,g,b) or a colour name; null for anything else. */
	static Color parseColor(String s)
	{
		s = s.trim().toLowerCase();
		try {
			if (s.startsWith("#") && s.length() == 4)
				return new Color(Integer.parseInt("" + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2)
						+ s.charAt(3) + s.charAt(3), 16));
			if (s.startsWith("#") && s.length() == 7)
				return new Color(Integer.parseInt(s.substring(1), 16));
			if (s.startsWith("rgb(") && s.endsWith(")")) {
				String[] p = s.substring(4, s.length() - 1).split(",");
				return new Color(parseInt(p[0]), parseInt(p[1]), parseInt(p[2]));
			}
		} catch (RuntimeException e) {
			return null;
		}
		return colors.get(s);
	}
}

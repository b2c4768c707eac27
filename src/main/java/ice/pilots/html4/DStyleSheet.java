/*
 * Parses CSS text into an ordered list of rules, each with its selectors and a flat name/value
 * list of declarations. Comments are blanked, blocks are found by brace depth, and at-rules are
 * dropped. A selector matches by testing its last compound on the element and then walking up the
 * ancestors for the earlier ones; :hover, :active and :focus are returned as bits instead of being
 * tested.
 */
package ice.pilots.html4;

import java.util.Vector;

/** A style sheet: rules of selectors and declarations, in order. */
public class DStyleSheet
{
	final Vector<Rule> rules = new Vector<>();

	DStyleSheet(String text)
	{
		parse(text);
	}

	/** Inserts the rules of the text before the index; returns the index. */
	public int insertRule(String rule, int index)
	{
		// Parses the text as a sheet of its own and splices all of its rules in at index; an index
		// past the size makes Vector.addAll throw.
		rules.addAll(index, new DStyleSheet(rule).rules);
		return index;
	}

	private void parse(String text)
	{
		text = text.replaceAll("(?s)/\\*.*?\\*/", " ");
		int pos = 0;
		while (true) {
			int open = text.indexOf('{', pos);
			if (open < 0)
				return;
			String sel = text.substring(pos, open).trim();
			// Counts nesting from just after the open brace, so close ends one past the matching
			// '}'. For "a{b{}}" with open 1, close ends at 6 and the body is "b{}".
			int depth = 1, close = open + 1;
			for (; close < text.length() && depth > 0; close++)
				depth += text.charAt(close) == '{' ? 1 : text.charAt(close) == '}' ? -1 : 0;
			// An '@' in the selector marks an at-rule, so its whole block, nested blocks included,
			// is skipped.
			if (!sel.startsWith("@") && !sel.contains("@"))
				rules.addElement(new Rule(sel, text.substring(open + 1, close - 1)));
			pos = close;
		}
	}

	/** "a: b; c: d" as names and values in order. */
	static Vector<String> declarations(String text)
	{
		Vector<String> d = new Vector<>();
		for (String decl : text.split(";")) {
			int colon = decl.indexOf(':');
			if (colon > 0) {
				d.addElement(decl.substring(0, colon).trim().toLowerCase());
				d.addElement(decl.substring(colon + 1).replace("!important", "").trim());
			}
		}
		return d;
	}

	static class Rule
	{
		final Selector[] selectors;
		final Vector<String> decls;

		Rule(String sel, String decls)
		{
			String[] s = sel.split(",");
			selectors = new Selector[s.length];
			for (int i = 0; i < s.length; i++)
				selectors[i] = new Selector(s[i].trim());
			this.decls = declarations(decls);
		}
	}

	/** Compound selectors joined by descendant combinators. */
	static class Selector
	{
		final Compound[] parts;

		Selector(String text)
		{
			String[] p = text.split("\\s+");
			parts = new Compound[p.length];
			for (int i = 0; i < p.length; i++)
				parts[i] = new Compound(p[i]);
		}

		/** The dynamic conditions of a match (0 for none), -1 when it doesn't match. */
		int match(DElement e)
		{
			Compound last = parts[parts.length - 1];
			if (!last.matches(e))
				return -1;
			DElement a = e.getDParent();
			for (int i = parts.length - 2; i >= 0; i--) {
				// An earlier compound that has dynamic bits never matches an ancestor, so such a
				// selector fails. After each match the search moves to the parent, so each earlier
				// compound must match a strictly higher ancestor.
				while (a != null && (parts[i].dynamic != 0 || !parts[i].matches(a)))
					a = a.getDParent();
				if (a == null)
					return -1;
				a = a.getDParent();
			}
			return last.dynamic;
		}
	}

	/** tag#id.class:pseudo; * or no tag for any element. */
	static class Compound
	{
		String tag, id;
		final Vector<String> classes = new Vector<>();
		int dynamic;
		boolean link, never;

		Compound(String text)
		{
			// Splits before each '#', '.' or ':', so "a.x:hover" gives "a", ".x" and ":hover".
			String[] tokens = text.split("(?=[#.:])");
			for (String t : tokens) {
				if (t.startsWith("#"))
					id = t.substring(1);
				else if (t.startsWith("."))
					classes.addElement(t.substring(1));
				else if (t.equals(":hover"))
					dynamic |= 1;
				else if (t.equals(":active"))
					dynamic |= 2;
				else if (t.equals(":focus"))
					dynamic |= 4;
				else if (t.equals(":link"))
					link = true;
				else if (t.startsWith(":") || t.contains(">") || t.contains("+") || t.contains("["))
					never = true;
				else if (!t.equals("*") && t.length() > 0)
					tag = t;
			}
		}

		boolean matches(DElement e)
		{
			if (never || tag != null && !tag.equalsIgnoreCase(e.tagName))
				return false;
			if (id != null && !id.equals(e.getAttribute("id")))
				return false;
			if (link && (e.tagId != 1 || e.getAttribute("href") == null))
				return false;
			// Spaces around the list and each name mean a class only matches as a whole word.
			String cls = " " + String.valueOf(e.getAttribute("class")).replaceAll("\\s+", " ") + " ";
			for (String c : classes)
				if (!cls.contains(" " + c + " "))
					return false;
			return true;
		}
	}
}

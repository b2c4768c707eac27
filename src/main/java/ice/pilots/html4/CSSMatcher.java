/*
 * Computes an element's style from an ordered list of sheets that reset() fills: the shared
 * default sheet, the storm's user sheet, then each document style element whose media fits.
 * computeStyle starts from the parent's inherited values, gathers the declarations of every
 * matching rule in sheet order, adds the style attribute and body margins, and applies them in
 * order, so a later declaration overwrites an earlier one. Order alone decides, with no
 * specificity. reset must run before computeStyle; before that the sheet list is empty and no rule
 * applies.
 */
package ice.pilots.html4;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.w3c.dom.NodeList;

/**
 * Computes the style of an element: the default sheet html.css, the user sheet, the document's
 * style elements for the media, the style attribute, body marginwidth and marginheight; rules in
 * order, later ones winning.
 */
class CSSMatcher
{
	private static DStyleSheet defaultSheet;
	private final String media;
	private final StormData sdata;
	private final DDocument doc;
	private final Vector<DStyleSheet> sheets = new Vector<>();
	/** Percent that lengths and font sizes are scaled by. */
	int zoom = 100;

	CSSMatcher(String media, StormData sdata, DDocument doc)
	{
		this.media = media;
		this.sdata = sdata;
		this.doc = doc;
	}

	/**
	 * Parsed once and shared by every matcher; synchronized so only one thread loads it. On an
	 * IOException the field stays null, so the next call tries again.
	 */
	private static synchronized DStyleSheet getDefaultSheet()
	{
		if (defaultSheet == null) {
			try (InputStream in = CSSMatcher.class.getResourceAsStream("html.css")) {
				defaultSheet = new DStyleSheet(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return defaultSheet;
	}

	/** Takes the sheets anew, for a new layout of the document. */
	void reset()
	{
		// The add order sets precedence: default sheet first, then the user sheet, then document
		// sheets in document order.
		sheets.clear();
		sheets.addElement(getDefaultSheet());
		sheets.addElement(CSSManager.getUserStyle(sdata));
		NodeList styles = doc.getElementsByTagName("style");
		for (int i = 0; i < styles.getLength(); i++) {
			DElement st = (DElement) styles.item(i);
			if (fits(st.getAttribute("media")))
				sheets.addElement(new DStyleSheet(st.getTextContent()));
		}
	}

	/**
	 * An empty or missing list fits; otherwise any comma-separated entry equal to all or to this
	 * matcher's media, ignoring case, fits. For example, "screen, print" fits the media print.
	 */
	private boolean fits(String list)
	{
		if (list == null || list.trim().length() == 0)
			return true;
		for (String m : list.split(","))
			if (m.trim().equalsIgnoreCase("all") || m.trim().equalsIgnoreCase(media))
				return true;
		return false;
	}

	/**
	 * The style of e under the dynamic condition (0 none, 1 :hover, 2 :active, 4 :focus); null
	 * when the condition is not 0 and no rule of that condition fits.
	 */
	CSSAttribs computeStyle(DElement e, CSSAttribs parent, int condition)
	{
		CSSAttribs s;
		if (parent != null) {
			s = parent.inherit();
		} else {
			s = new CSSAttribs();
			// A root size of base times zoom / 100 in integer maths, e.g. 16 at 125 gives 20.
			s.font_size = sdata.fontCache.baseFontSize * zoom / 100;
		}
		Vector<String> decls = new Vector<>();
		// Collects the condition bits of every matching selector, applied or not, so the box
		// learns which states have rules.
		int dynamic = 0;
		boolean fits = condition == 0;
		for (DStyleSheet sheet : sheets) {
			for (DStyleSheet.Rule r : sheet.rules) {
				boolean apply = false;
				for (DStyleSheet.Selector sel : r.selectors) {
					int d = sel.match(e);
					if (d < 0)
						continue;
					dynamic |= d;
					// A selector applies only when all its bits lie in condition. Under condition
					// 1, a plain selector (d 0) applies, a :hover one (d 1) applies and sets fits,
					// and a :focus one (d 4) is skipped; under condition 0, only d 0 applies.
					if ((d & ~condition) == 0) {
						apply = true;
						fits |= (d & condition) != 0;
					}
				}
				// A rule's declarations are added once, even when several of its selectors match.
				if (apply)
					decls.addAll(r.decls);
			}
		}
		if (!fits)
			return null;
		// Added after every sheet, so the style attribute wins over them.
		String style = e.getAttribute("style");
		if (style != null)
			decls.addAll(DStyleSheet.declarations(style));
		// The margin attribute values are appended last, so they override both the sheets and the
		// style attribute.
		if (e.tagId == 13) {
			margins(decls, e.getAttribute(58), "left", "right");
			margins(decls, e.getAttribute(57), "top", "bottom");
		}
		// A first pass settles font-size against the inherited size, with the last declaration
		// winning, so em and ex lengths in the second pass use the element's own size. decls holds
		// flat name/value pairs.
		int parentSize = s.font_size;
		for (int i = 0; i < decls.size(); i += 2)
			if (decls.get(i).equals("font-size"))
				s.font_size = fontSize(decls.get(i + 1).toLowerCase(), parentSize);
		for (int i = 0; i < decls.size(); i += 2)
			apply(s, decls.get(i), decls.get(i + 1));
		s.dynamic = (byte) dynamic;
		s.font = sdata.fontCache.getFont(s.font_family, s.font_style, s.font_size);
		boolean border = s.border_top_width > 0 && s.border_top_style != CSSAttribs.BORDER_NONE
				|| s.border_right_width > 0 && s.border_right_style != CSSAttribs.BORDER_NONE
				|| s.border_bottom_width > 0 && s.border_bottom_style != CSSAttribs.BORDER_NONE
				|| s.border_left_width > 0 && s.border_left_style != CSSAttribs.BORDER_NONE;
		s.misc = s.background_color != null || border ? 1 : 0;
		return s;
	}

	private static void margins(Vector<String> decls, String value, String side1, String side2)
	{
		if (value != null) {
			// Bare digits get px, e.g. "10" becomes "10px", which is 10 at zoom 100.
			String v = value.trim().matches("\\d+") ? value.trim() + "px" : value;
			decls.add("margin-" + side1);
			decls.add(v);
			decls.add("margin-" + side2);
			decls.add(v);
		}
	}

	private void apply(CSSAttribs s, String name, String value)
	{
		String v = value.toLowerCase();
		switch (name) {
		case "display":
			// Anything starting with inline, such as inline-block, is INLINE; any other value but
			// none is BLOCK.
			s.display = v.equals("none") ? CSSAttribs.NONE : v.startsWith("inline") ? CSSAttribs.INLINE : CSSAttribs.BLOCK;
			return;
		case "color":
			Color c = CSSUtil.parseColor(v);
			if (c != null)
				s.color = c;
			return;
		case "background":
		case "background-color":
			// The first token that parseColor accepts is taken; with none, the colour is cleared.
			s.background_color = null;
			for (String t : v.split("\\s+"))
				if ((s.background_color = CSSUtil.parseColor(t)) != null)
					return;
			return;
		case "font-family":
			// Uses the original case, since family names keep it. Only the first family is kept,
			// with quotes stripped, and the generic names map to Java's logical fonts.
			String f = value.split(",")[0].trim().replaceAll("[\"']", "");
			s.font_family = f.equalsIgnoreCase("serif") ? "Serif" : f.equalsIgnoreCase("sans-serif") ? "SansSerif"
					: f.equalsIgnoreCase("monospace") ? "Monospaced" : f;
			return;
		case "font-weight":
			// bold, bolder, or a number of at least 600 sets bold; any other value, such as 400,
			// clears it.
			boolean bold = v.startsWith("bold") || v.matches("\\d+") && Integer.parseInt(v) >= 600;
			s.font_style = bold ? s.font_style | Font.BOLD : s.font_style & ~Font.BOLD;
			return;
		case "font-style":
			s.font_style = v.equals("normal") ? s.font_style & ~Font.ITALIC : s.font_style | Font.ITALIC;
			return;
		case "text-decoration":
			// Replaces the inherited value, so none clears both bits.
			s.text_decoration = (v.contains("underline") ? 1 : 0) | (v.contains("line-through") ? 2 : 0);
			return;
		case "text-indent":
			s.text_indent = length(v, s.font_size);
			return;
		case "white-space":
			s.white_space = v.equals("pre") ? 1 : v.equals("nowrap") ? 2 : 0;
			return;
		case "cursor":
			s.cursor = v.equals("pointer") || v.equals("hand") ? Cursor.HAND_CURSOR : v.equals("text") ? Cursor.TEXT_CURSOR
					: v.equals("crosshair") ? Cursor.CROSSHAIR_CURSOR : v.equals("wait") ? Cursor.WAIT_CURSOR
					: v.equals("move") ? Cursor.MOVE_CURSOR : v.equals("default") ? Cursor.DEFAULT_CURSOR : -1;
			return;
		case "border-color":
		case "border-top-color":
		case "border-right-color":
		case "border-bottom-color":
		case "border-left-color":
			// One colour for all sides. An unparsable value leaves null, and paintBorders then
			// falls back to the text colour.
			s.border_color = CSSUtil.parseColor(v);
			return;
		}
		// The checks run in this order: border-top-width ends in -width and becomes kind 2 before
		// the border test, while border-top reaches kind 4. Side -1 means all four sides.
		int kind = name.startsWith("margin") ? 0 : name.startsWith("padding") ? 1
				: name.endsWith("-width") ? 2 : name.endsWith("-style") ? 3 : name.startsWith("border") ? 4 : -1;
		int side = name.contains("-top") ? 0 : name.contains("-right") ? 1 : name.contains("-bottom") ? 2
				: name.contains("-left") ? 3 : -1;
		if (kind < 0)
			return;
		String[] t = v.trim().split("\\s+");
		if (kind == 4) {
			// The shorthand defaults to width 3 and style none, with tokens taken in any order.
			// Anything that is neither a style word nor a colour is a width, e.g. "1px solid red"
			// gives 1, solid, red. "border: 2px" alone draws nothing.
			int width = 3, st = CSSAttribs.BORDER_NONE;
			for (String x : t) {
				if (x.matches("none|hidden"))
					st = CSSAttribs.BORDER_NONE;
				else if (x.matches("solid|dashed|dotted|double|groove|ridge|inset|outset"))
					st = CSSAttribs.BORDER_SOLID;
				else if (CSSUtil.parseColor(x) != null)
					s.border_color = CSSUtil.parseColor(x);
				else
					width = length(x, s.font_size);
			}
			for (int i = 0; i < 4; i++)
				if (side < 0 || side == i) {
					set(s, 2, i, width);
					set(s, 3, i, st);
				}
			return;
		}
		for (int i = 0; i < 4; i++) {
			// top, right, bottom, left from 1 to 4 values
			String x = side >= 0 ? t[0] : t[t.length == 1 ? 0 : t.length == 2 ? i % 2 : t.length == 3 ? (i == 3 ? 1 : i) : Math.min(i, t.length - 1)];
			if (side < 0 || side == i)
				set(s, kind, i, kind == 3 ? (x.matches("none|hidden") ? CSSAttribs.BORDER_NONE : CSSAttribs.BORDER_SOLID)
						: length(x, s.font_size));
		}
	}

	private static void set(CSSAttribs s, int kind, int side, int v)
	{
		// kind * 4 + side maps kinds 0–3 and sides 0–3 onto 0–15; 15 falls to default.
		switch (kind * 4 + side) {
		case 0: s.margin_top = v; break;
		case 1: s.margin_right = v; break;
		case 2: s.margin_bottom = v; break;
		case 3: s.margin_left = v; break;
		case 4: s.padding_top = v; break;
		case 5: s.padding_right = v; break;
		case 6: s.padding_bottom = v; break;
		case 7: s.padding_left = v; break;
		case 8: s.border_top_width = v; break;
		case 9: s.border_right_width = v; break;
		case 10: s.border_bottom_width = v; break;
		case 11: s.border_left_width = v; break;
		case 12: s.border_top_style = v; break;
		case 13: s.border_right_style = v; break;
		case 14: s.border_bottom_style = v; break;
		default: s.border_left_style = v; break;
		}
	}

	/** A length in pixels, scaled by the zoom; em and ex by the font size. */
	private int length(String v, int fontSize)
	{
		double f;
		try {
			// em and ex are not zoomed again, since the font size already is, e.g. 1.5em at 20
			// gives 30 and 1ex gives 10.
			if (v.endsWith("em"))
				return (int) Math.round(Double.parseDouble(v.substring(0, v.length() - 2)) * fontSize);
			if (v.endsWith("ex"))
				return (int) Math.round(Double.parseDouble(v.substring(0, v.length() - 2)) * fontSize / 2);
			// At 96 px per inch; px and unknown units count 1, and the trailing unit letters or %
			// are stripped.
			f = v.endsWith("pt") ? 4 / 3.0 : v.endsWith("in") ? 96 : v.endsWith("cm") ? 96 / 2.54 : v.endsWith("mm") ? 9.6 / 2.54 : 1;
			String n = v.replaceAll("[a-z%]+$", "");
			if (v.equals("thin") || v.equals("medium") || v.equals("thick"))
				n = v.equals("thin") ? "1" : v.equals("medium") ? "3" : "5";
			// For example, 12pt at zoom 100 gives 12 * 4/3 = 16.
			return (int) Math.round(Double.parseDouble(n) * f * zoom / 100);
		} catch (NumberFormatException e) {
			// Unparsable values such as auto give 0.
			return 0;
		}
	}

	private int fontSize(String v, int parentSize)
	{
		String[] keys = {"xx-small", "x-small", "small", "medium", "large", "x-large", "xx-large"};
		double[] factors = {0.6, 0.75, 0.89, 1, 1.2, 1.5, 2};
		// Keywords scale the base size, not the parent's, e.g. large at base 16 gives 19.
		for (int i = 0; i < keys.length; i++)
			if (v.equals(keys[i]))
				return (int) Math.round(sdata.fontCache.baseFontSize * factors[i] * zoom / 100);
		if (v.equals("smaller") || v.equals("larger"))
			return (int) Math.round(v.equals("larger") ? parentSize * 1.2 : parentSize / 1.2);
		if (v.endsWith("%"))
			return length(v.substring(0, v.length() - 1) + "em", parentSize) / 100;
		int size = length(v, parentSize);
		// A result of 0, from an unparsable value or 0px, keeps the parent size.
		return size > 0 ? size : parentSize;
	}
}

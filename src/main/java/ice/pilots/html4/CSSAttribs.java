package ice.pilots.html4;

import java.awt.Color;
import java.awt.Font;

/** The computed style of a box. */
class CSSAttribs
{
	static final int BLOCK = 41, INLINE = 42, NONE = 43, BORDER_NONE = 8, BORDER_SOLID = 9;

	int display = INLINE, position, vertical_align_type;
	int margin_top, margin_right, margin_bottom, margin_left;
	int padding_top, padding_right, padding_bottom, padding_left;
	int border_top_width, border_right_width, border_bottom_width, border_left_width;
	int border_top_style = BORDER_NONE, border_right_style = BORDER_NONE, border_bottom_style = BORDER_NONE,
			border_left_style = BORDER_NONE;
	Color border_color;
	/** Bit 1: there is a background or a border to draw. */
	int misc;
	int text_indent;
	/** A java.awt.Cursor type, -1 for none. */
	int cursor = -1;
	Color color = Color.black, background_color;
	String font_family;
	int font_size, font_style;
	Font font;
	/** Bit 1 underline, bit 2 line-through. */
	int text_decoration;
	/** 0 normal, 1 pre, 2 nowrap. */
	int white_space;
	/** The dynamic conditions (1 :hover, 2 :active, 4 :focus) that some rule has for the element. */
	byte dynamic;

	/** A style for a child: the inherited properties copied, the others at their initial values. */
	CSSAttribs inherit()
	{
		CSSAttribs c = new CSSAttribs();
		c.color = color;
		c.font_family = font_family;
		c.font_size = font_size;
		c.font_style = font_style;
		c.font = font;
		c.cursor = cursor;
		c.text_indent = text_indent;
		c.text_decoration = text_decoration;
		c.white_space = white_space;
		return c;
	}
}

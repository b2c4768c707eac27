package ice.pilots.html4;

import ice.debug.Debug;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A box of the layout. A box lays its content out as one horizontal strip of totalWidth, with
 * positions where a line may break; a block cuts its strip into lines.
 */
public abstract class CSSBox
{
	CSSAttribs css;
	CSSLayout cssLayout;
	DElement element;
	CSSBox parentBox, next;
	/** Width in the parent's strip, break count, and left offset in the parent's strip. */
	int totalWidth, numBreaks, ox;
	/** The dynamic conditions the element has rules for. */
	byte dynamic;
	byte visibility;

	CSSBox(DElement elem, CSSAttribs css, CSSLayout layout)
	{
		element = elem;
		this.css = css;
		cssLayout = layout;
	}

	void dispose()
	{
		parentBox = null;
		next = null;
	}

	DNode getDomNode()
	{
		return element;
	}

	/** 0 inline, 1 block, 2 text, 3 object. */
	abstract int getType();

	/** @return whether the visibility changed */
	boolean setVisibility(byte newVis)
	{
		if (visibility == newVis)
			return false;
		visibility = newVis;
		return true;
	}

	void propagateVisibility(byte newVis, boolean recursive)
	{
		setVisibility(newVis);
	}

	CSSBox getFirstChild()
	{
		return null;
	}

	/** Only containers hold children. */
	CSSBox addChild(CSSBox box)
	{
		Debug.bug();
		return this;
	}

	void setParentBox(CSSBox parent)
	{
		parentBox = parent;
	}

	/**
	 * Adds to pos the document position of a point given relative to this box's origin: the offsets
	 * in the inline parents' strips are summed and the containing block maps the strip to its lines.
	 */
	void findAbsolutePosition(Point pos)
	{
		CSSBox b = this;
		while (b.parentBox != null && b.parentBox.getType() != 1) {
			pos.x += b.ox;
			b = b.parentBox;
		}
		if (b.parentBox != null) {
			pos.x += b.ox;
			((BlockBox) b.parentBox).stripToDocument(pos);
		}
	}

	void findBoundingBox(Rectangle bbox)
	{
		Point p = new Point();
		findAbsolutePosition(p);
		int da = getChunkDescentAscent(0, totalWidth);
		bbox.setBounds(p.x, p.y, totalWidth, (da >> 16) + (da & 0xFFFF));
	}

	/** The box at a point given in this box's coordinates; inBoxCoord gets the point. */
	CSSBox getBoxAt(int x, int y, Point inBoxCoord)
	{
		inBoxCoord.setLocation(x, y);
		return this;
	}

	void applyDynamicStyle(int event)
	{
	}

	void reqRepaint()
	{
		cssLayout.repaint();
	}

	abstract int calcBreaks();

	/** Writes the break positions (negative -(p+1) when forced) from pos on; returns their count. */
	abstract int getBreaks(int[] breaks, int pos);

	/** (descent << 16) + ascent of the part of the strip from x, width wide. */
	abstract int getChunkDescentAscent(int x, int width);

	/** Paints the part of the strip from chunk_x, width wide; the origin is the box's left at the line top. */
	abstract void paintChunk(Graphics g, int chunk_x, int width, int descent, int ascent);

	/** Fills the background colour; flags are for background images, which are not drawn. */
	void paintBackground(Graphics g, Rectangle clip, int x, int y, int w, int h, int flags)
	{
		if (css.background_color != null) {
			g.setColor(css.background_color);
			g.fillRect(x, y, w, h);
		}
	}

	void paintBorders(Graphics g, Rectangle clip, int x, int y, int w, int h, boolean top, boolean bottom,
			boolean left, boolean right)
	{
		g.setColor(css.border_color != null ? css.border_color : css.color);
		if (top)
			g.fillRect(x, y, w, css.border_top_width);
		if (bottom)
			g.fillRect(x, y + h - css.border_bottom_width, w, css.border_bottom_width);
		if (left)
			g.fillRect(x, y, css.border_left_width, h);
		if (right)
			g.fillRect(x + w - css.border_right_width, y, css.border_right_width, h);
	}
}

package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * A block: cuts the strip of its children into lines at its width; a block child takes a line of
 * its own. In its parent's strip a block is 1 wide and has no breaks.
 */
class BlockBox extends InlineBox
{
	private final Vector<Line> lines = new Vector<>();
	/** The content origin in the document, and the content size. */
	int absX, absY, contentWidth, contentHeight;
	private int stripWidth;

	BlockBox(DElement elem, CSSAttribs css, CSSLayout layout, byte dynamic)
	{
		super(elem, css, layout, dynamic);
	}

	int getType()
	{
		return 1;
	}

	int calcBreaks()
	{
		super.calcBreaks();
		stripWidth = totalWidth;
		totalWidth = 1;
		return 0;
	}

	int getBreaks(int[] breaks, int pos)
	{
		return 0;
	}

	private static int pos(int brk)
	{
		return brk < 0 ? -brk - 1 : brk;
	}

	/** Lays the block out in a slot of that width at a document position; returns its height with margins. */
	int layout(int width, int x, int y)
	{
		CSSAttribs c = css;
		int left = c.margin_left + c.border_left_width + c.padding_left;
		int top = c.margin_top + c.border_top_width + c.padding_top;
		absX = x + left;
		absY = y + top;
		contentWidth = Math.max(width - left - c.margin_right - c.border_right_width - c.padding_right, 0);
		lines.clear();
		int[] breaks = new int[numBreaks];
		int nb = super.getBreaks(breaks, 0);
		int k = 0, h = 0, start = 0;
		for (CSSBox child = first;; child = child.next) {
			if (child != null && child.getType() != 1)
				continue;
			int end = child == null ? stripWidth : child.ox;
			for (;;) {
				// the last break that fits, a forced one, or else the first one; a forced break ends a line, an empty one too
				int limit = start + contentWidth, cut = -1, firstBreak = -1;
				boolean forced = false;
				while (k < nb && (pos(breaks[k]) < start || pos(breaks[k]) == start && breaks[k] >= 0))
					k++;
				if (start >= end && !(k < nb && pos(breaks[k]) == start))
					break;
				for (int j = k; j < nb && pos(breaks[j]) <= end; j++) {
					int p = pos(breaks[j]);
					if (firstBreak < 0)
						firstBreak = p;
					if (p > limit)
						break;
					cut = p;
					if (forced = breaks[j] < 0) {
						k = j + 1;
						break;
					}
				}
				if (!forced && end <= limit)
					cut = end;
				else if (cut < 0)
					cut = firstBreak >= 0 ? firstBreak : end;
				int da = super.getChunkDescentAscent(start, cut - start);
				Line l = new Line(start, cut, h, da & 0xFFFF, da >>> 16, null);
				lines.addElement(l);
				cssLayout.extendWidth(absX + cut - start);
				h += l.height;
				start = cut;
			}
			if (child == null)
				break;
			BlockBox b = (BlockBox) child;
			Line l = new Line(b.ox, b.ox + 1, h, b.layout(contentWidth, absX, absY + h), 0, b);
			lines.addElement(l);
			h += l.height;
			start = b.ox + 1;
		}
		contentHeight = h;
		return top + h + c.padding_bottom + c.border_bottom_width + c.margin_bottom;
	}

	void findBoundingBox(Rectangle bbox)
	{
		CSSAttribs c = css;
		bbox.setBounds(absX - c.padding_left - c.border_left_width, absY - c.padding_top - c.border_top_width,
				contentWidth + c.padding_left + c.padding_right + c.border_left_width + c.border_right_width,
				contentHeight + c.padding_top + c.padding_bottom + c.border_top_width + c.border_bottom_width);
	}

	void findAbsolutePosition(Point pos)
	{
		pos.x += absX;
		pos.y += absY;
	}

	/** Turns a position in the strip into a document position: the line where it lies. */
	void stripToDocument(Point pos)
	{
		Line found = null;
		for (Line l : lines)
			if (l.block == null && l.start <= pos.x)
				found = l;
		pos.x = absX + (found == null ? 0 : pos.x - found.start);
		pos.y += absY + (found == null ? 0 : found.y);
	}

	/** The lines that part of the strip lies on, relative to the parent block's content origin. */
	void recordBoundingBoxForInline(Rectangle bbox, int offset, int width)
	{
		int end = offset + Math.max(width, 1);
		Point origin = new Point();
		if (parentBox != null)
			parentBox.findAbsolutePosition(origin);
		Rectangle r = null;
		for (Line l : lines) {
			if (l.block != null || l.end <= offset || l.start >= end)
				continue;
			int from = Math.max(l.start, offset), to = Math.min(l.end, end);
			Rectangle lr = new Rectangle(absX - origin.x + from - l.start, absY - origin.y + l.y, to - from, l.height);
			r = r == null ? lr : r.union(lr);
		}
		if (r == null)
			bbox.width = 0;
		else
			bbox.setBounds(r);
	}

	/** The top of this block's line that y cuts, when it lies below top; else y. */
	int lineTopAt(int top, int y)
	{
		for (Line l : lines)
			if (l.block == null && absY + l.y > top && absY + l.y < y && absY + l.y + l.height > y)
				return absY + l.y;
		return y;
	}

	/** The box at a document position. */
	CSSBox getBoxAt(int x, int y, Point inBoxCoord)
	{
		for (Line l : lines) {
			if (y < absY + l.y || y >= absY + l.y + l.height)
				continue;
			if (l.block != null)
				return l.block.getBoxAt(x, y, inBoxCoord);
			int sx = l.start + x - absX;
			if (sx >= l.start && sx < l.end)
				return super.getBoxAt(sx, y - absY - l.y, inBoxCoord);
			break;
		}
		inBoxCoord.setLocation(x - absX, y - absY);
		return this;
	}

	/** Paints the block, the origin of g being the document's. */
	void paint(Graphics g, Rectangle clip)
	{
		Rectangle b = new Rectangle();
		findBoundingBox(b);
		if (!visible(clip, b.y, b.height))
			return;
		CSSAttribs c = css;
		paintBackground(g, clip, b.x, b.y, b.width, b.height, 0);
		paintBorders(g, clip, b.x, b.y, b.width, b.height,
				c.border_top_width > 0 && c.border_top_style != CSSAttribs.BORDER_NONE,
				c.border_bottom_width > 0 && c.border_bottom_style != CSSAttribs.BORDER_NONE,
				c.border_left_width > 0 && c.border_left_style != CSSAttribs.BORDER_NONE,
				c.border_right_width > 0 && c.border_right_style != CSSAttribs.BORDER_NONE);
		OutlinePainter op = cssLayout.outlinePainter;
		for (Line l : lines) {
			if (l.block != null) {
				l.block.paint(g, clip);
			} else if (visible(clip, absY + l.y, l.height)) {
				op.translate(g, absX - l.start, absY + l.y);
				paintChildren(g, l.start, l.end - l.start, l.descent, l.ascent);
				op.translate(g, l.start - absX, -absY - l.y);
			}
		}
	}

	private static boolean visible(Rectangle clip, int y, int h)
	{
		return clip == null || y <= clip.y + clip.height && y + h >= clip.y;
	}

	/** A line: its part of the strip, its top, and its ascent and descent; or a block child. */
	private static class Line
	{
		final int start, end, y, ascent, descent, height;
		final BlockBox block;

		Line(int start, int end, int y, int ascent, int descent, BlockBox block)
		{
			this.start = start;
			this.end = end;
			this.y = y;
			this.ascent = ascent;
			this.descent = descent;
			this.block = block;
			height = ascent + descent;
		}
	}
}

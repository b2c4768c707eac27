/*
 * A layout box for an image or a form control. It measures itself in calcBreaks, reports one break
 * at its full width, and paints the image or the control inside its margins. A control's painter
 * is linked to the element for as long as the box lives and is unlinked in dispose; focus and blur
 * swap the control's style.
 */
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Image;

/** An image, or a form control that an ObjectPainter shows. */
public class ObjectBox extends CSSBox
{
	private final Image image;
	private final ObjectPainter painter;
	private int w, h;

	ObjectBox(DElement elem, CSSAttribs css, CSSLayout layout, Image image, ObjectPainter painter)
	{
		super(elem, css, layout);
		this.image = image;
		this.painter = painter;
		dynamic = css.dynamic;
		if (painter != null) {
			elem.painter = painter;
			style(css);
			painter.setBox(this);
		}
	}

	private void style(CSSAttribs c)
	{
		css = c;
		painter.setFont(c.font);
		painter.setForeground(c.color);
		if (c.background_color != null)
			painter.setBackground(c.background_color);
	}

	/** A control shows its :focus style on focus (21) and its own again on blur (22). */
	void applyDynamicStyle(int event)
	{
		CSSAttribs c = painter == null || event < 21 || event > 22 ? null : cssLayout.getDynamicStyle(this, event == 21 ? 4 : 0);
		if (c != null)
			style(c);
	}

	public DElement getElement()
	{
		return element;
	}

	int getType()
	{
		return 3;
	}

	void dispose()
	{
		if (painter != null) {
			painter.dispose();
			element.painter = null;
		}
		super.dispose();
	}

	private int size(String attr, int natural)
	{
		int v = element.getAttributeAsInt(attr);
		// A negative attribute value takes the natural size instead; with no image the natural
		// size is -1, so the size becomes 0.
		return v >= 0 ? v : Math.max(natural, 0);
	}

	int calcBreaks()
	{
		if (painter != null) {
			w = painter.getPrefWidth();
			h = painter.getPrefHeight();
			painter.setPainterSize(w, h);
		} else {
			w = size("width", image == null ? -1 : image.getWidth(null));
			h = size("height", image == null ? -1 : image.getHeight(null));
		}
		// The box is never split, so its single break spans its margins and its content.
		totalWidth = css.margin_left + w + css.margin_right;
		return numBreaks = 1;
	}

	int getBreaks(int[] breaks, int pos)
	{
		breaks[pos] = totalWidth;
		return 1;
	}

	int getChunkDescentAscent(int x, int width)
	{
		return css.margin_top + h + css.margin_bottom;
	}

	void paintChunk(Graphics g, int chunk_x, int width, int descent, int ascent)
	{
		// The bottom margin ends at the baseline: with ascent 30, margin_bottom 2 and h 20, top is
		// 8.
		int top = ascent - css.margin_bottom - h;
		if (image != null)
			g.drawImage(image, css.margin_left, top, w, h, cssLayout.doc.pilot.objectPool);
		if (painter != null) {
			OutlinePainter op = cssLayout.outlinePainter;
			// op holds the document position of the current origin, so the control is placed where
			// the box is painted.
			painter.syncDom(op.x + css.margin_left, op.y + top, true);
			g.translate(css.margin_left, top);
			painter.draw(g);
			g.translate(-css.margin_left, -top);
		}
	}
}

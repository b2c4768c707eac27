package ice.pilots.html4;

import ice.storm.StormPrinter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/** The document laid out for print media at the page's width, printed page by page. */
class ThePrinter extends CSSLayout implements StormPrinter
{
	private int pageWidth;

	ThePrinter(StormData sdata, DDocument doc, CSSMatcher matcher)
	{
		super(sdata, doc, matcher);
	}

	protected int paneWidth()
	{
		return pageWidth;
	}

	public int print(Graphics g, PageFormat pf, int pageIndex)
	{
		pageWidth = (int) pf.getImageableWidth();
		validateLayout();
		doc.pilot.getCSSLayout().relink();
		int pageHeight = (int) pf.getImageableHeight(), top = 0;
		for (int i = 0; i < pageIndex; i++)
			top = pageEnd(top, pageHeight);
		if (top >= getHeight())
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(pf.getImageableX(), pf.getImageableY() - top);
		g2.clipRect(0, top, pageWidth, pageEnd(top, pageHeight) - top);
		paint(g2, g2.getClipBounds());
		g2.dispose();
		return PAGE_EXISTS;
	}

	/** A page from top ends before the first line that it would cut, unless that line starts the page. */
	private int pageEnd(int top, int pageHeight)
	{
		int end = top + pageHeight;
		for (CSSBox b : boxList)
			if (b instanceof BlockBox)
				end = ((BlockBox) b).lineTopAt(top, end);
		return end;
	}
}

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
		int pageHeight = (int) pf.getImageableHeight();
		if (pageIndex * pageHeight >= getHeight())
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(pf.getImageableX(), pf.getImageableY() - pageIndex * pageHeight);
		g2.clipRect(0, pageIndex * pageHeight, pageWidth, pageHeight);
		paint(g2, g2.getClipBounds());
		g2.dispose();
		return PAGE_EXISTS;
	}
}

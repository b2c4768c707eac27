/*
 * Tests the printer, text search and drag selection on pages laid out at a width of 400. Printing
 * pages are drawn into a blank image and checked for ink and for lines cut at the bottom of the
 * imageable area. Search and selection are checked against text offsets and the selected string.
 */
package ice.pilots.html4;

import static org.junit.Assert.*;

import ice.pilots.html4.swing.DocView;
import ice.storm.StormPrinter;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import javax.swing.JScrollPane;

import org.junit.Test;

public class PrintFindSelectTest
{
	@Test public void printsPageByPage() throws Exception
	{
		Pages p = new Pages();
		StormPrinter printer = p.load(Pages.write("print.html", "<p>line</p>".repeat(80)), 400).createPrinter();
		PageFormat pf = new PageFormat();
		BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = page.getGraphics();
		// Fills the page with g's current colour; below, pixels equal to -1 (opaque white) count
		// as blank.
		g.fillRect(0, 0, page.getWidth(), page.getHeight());
		assertEquals(Printable.PAGE_EXISTS, printer.print(g, pf, 0));
		// Page 1 is drawn over page 0's pixels, and only the top corner is checked for ink
		// afterwards.
		assertEquals(Printable.PAGE_EXISTS, printer.print(page.createGraphics(), pf, 1));
		// Eighty lines do not reach page index 9, so it does not exist.
		assertEquals(Printable.NO_SUCH_PAGE, printer.print(page.createGraphics(), pf, 9));
		int dark = 0;
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				dark += page.getRGB(x, y) == -1 ? 0 : 1;
		assertTrue(dark > 20);
		Paper paper = new Paper();
		// A short imageable area of 300 by 100 points forces many pages.
		paper.setImageableArea(0, 0, 300, 100);
		pf.setPaper(paper);
		for (int i = 0; i < 8; i++) {
			g.fillRect(0, 0, page.getWidth(), page.getHeight());
			printer.print(page.createGraphics(), pf, i);
			// The bottom row of the imageable area has to stay blank on each of pages 0 to 7,
			// which rules out a text line being cut there.
			for (int x = 0; x < 300; x++)
				assertEquals(-1, page.getRGB(x, 99));
		}
	}

	@Test public void findSelectsTheNextMatch() throws Exception
	{
		Pages p = new Pages();
		ThePilot pilot = p.load(Pages.write("find.html", "<p>one two</p><p>two three"), 400);
		Search s = pilot.getSearch();
		// "twotwo" never appears in the text, so the search fails.
		assertFalse(s.find("twotwo"));
		assertTrue(s.find("two"));
		// In "one two" the match starts at text offset 4.
		assertEquals(4, pilot.getCSSLayout().selection.start);
		// Matching ignores case, and the next search goes on past the current selection to the
		// second "two".
		assertTrue(s.find("TWO"));
		assertEquals("two", pilot.getSelectedText());
		assertTrue(pilot.getCSSLayout().selection.start > 4);
		assertFalse(s.find("four"));
	}

	@Test public void dragSelectsText() throws Exception
	{
		Pages p = new Pages();
		ThePilot pilot = p.load(Pages.write("drag.html", "<p>Hello world again"), 400);
		CSSLayout layout = pilot.getCSSLayout();
		// Offsets 0 and 11 cover "Hello world".
		Point from = layout.textPosition(0), to = layout.textPosition(11);
		DocView view = (DocView) pilot.getDocPane();
		Pages.edt(() -> {
			// Pressing 1 pixel right and 5 pixels below the start position lands inside the first
			// glyph.
			view.mousePressed(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, from.x + 1, from.y + 5, 1, false));
			view.mouseDragged(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, 0, to.x, to.y + 5, 1, false));
		});
		assertEquals("Hello world", pilot.getSelectedText());
		// Scrolling by one step moves more than 3 pixels.
		assertTrue(((JScrollPane) view.getPaneComponent()).getVerticalScrollBar().getUnitIncrement() > 3);
	}
}

/*
 * Loads framesets into a viewport and checks the frame viewports that result: their count, the
 * pages they loaded, their pixel sizes, lookup by name, dragging a divider, and loading single
 * pages only. A recursive walk over the components collects every viewport that has a pilot, in
 * component order.
 */
package ice.pilots.html4;

import static org.junit.Assert.*;

import ice.storm.FramesDivider;
import ice.storm.Viewport;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class FramesTest
{
	/**
	 * Walks depth-first and skips viewports with no pilot, so only frames that loaded a document
	 * are collected.
	 */
	static void frames(Container c, Vector<Viewport> out)
	{
		for (Component k : c.getComponents()) {
			if (k instanceof Viewport && ((Viewport) k).getPilot() != null)
				out.add((Viewport) k);
			if (k instanceof Container)
				frames((Container) k, out);
		}
	}

	@Test public void framesetsMakeSizedLoadedFrames() throws Exception
	{
		for (String n : new String[] {"l", "t", "b"})
			Pages.write(n + ".html", "<title>" + n + "</title><a href=t.html target=top>x</a>");
		Pages p = new Pages();
		p.load(Pages.write("fs.html", "<frameset cols='30%,*'><frame src=l.html name=left>"
				+ "<frameset rows='100,*' border=9><frame src=t.html name=top><frame src=b.html></frameset></frameset>"), 1005);
		Vector<Viewport> f = new Vector<>();
		frames(p.viewport, f);
		assertEquals(3, f.size());
		String titles = "";
		for (Viewport v : f)
			titles += ((ThePilot) v.getPilot()).getDocument().getElementsByTagName("title").item(0).getTextContent();
		// Component order follows document order: left, then top, then bottom.
		assertEquals("ltb", titles);
		assertEquals(300, f.get(0).getWidth());
		assertEquals(700, f.get(1).getWidth());
		assertEquals(100, f.get(1).getHeight());
		// The 400-pixel height minus the 100-pixel row and the 9-pixel border leaves 291 for the
		// bottom frame.
		assertEquals(291, f.get(2).getHeight());
		// findViewport has to return the frame named "top", not just a viewport of the same size.
		assertSame(f.get(1), p.storm.findViewport("top"));
	}

	@Test public void dividerDragsTheBorder() throws Exception
	{
		Pages p = new Pages();
		// At a width of 505, each 50% column is 250 once the 5-pixel divider is taken out.
		p.load(Pages.write("fs2.html", "<frameset cols='50%,*'><frame><frame></frameset>"), 505);
		Vector<Viewport> f = new Vector<>();
		frames(p.viewport, f);
		// The divider is the second child of the container that holds the frames.
		Component divider = f.get(1).getParent().getComponent(1);
		FramesDivider d = (FramesDivider) divider.getMouseListeners()[0];
		d.mousePressed(new MouseEvent(divider, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 10, 1, false));
		// Pressing at x = 2 and dragging to x = 52 moves the border 50 pixels, so the columns
		// become 300 and 200.
		for (int x : new int[] {27, 52})
			d.mouseDragged(new MouseEvent(divider, MouseEvent.MOUSE_DRAGGED, 0, 0, x, 10, 1, false));
		Pages.layout(p.viewport);
		assertEquals(300, f.get(0).getWidth());
		assertEquals(200, f.get(1).getWidth());
		p.resize(605);
		// 605 minus the 5-pixel divider minus a left column still at 300 gives 300 for the right
		// column.
		assertEquals(300, f.get(1).getWidth());
	}

	@Test public void loadSingleOnlyKeepsThePage() throws Exception
	{
		Pages p = new Pages();
		// With single-only loading on, no frame viewports are made and the noframes content is
		// laid out as the page.
		StormData.get(p.storm).setLoadSingleOnly(true);
		ThePilot pilot = p.load(Pages.write("nf.html", "<frameset cols='50%,*'><frame src=l.html>"
				+ "<noframes><p>No frames</p></noframes></frameset>"), 400);
		Vector<Viewport> f = new Vector<>();
		frames(p.viewport, f);
		assertEquals(0, f.size());
		assertEquals("No frames\n", pilot.getCSSLayout().text.toString());
	}

	@Test public void coordsLists()
	{
		CoordsList c = new CoordsList("20%, *,100,3*");
		// A bare "*" counts as the value 1, and the percent sign and star suffix are removed from
		// the numbers.
		assertEquals("[20, 1, 100, 3]", Arrays.toString(c.getListOfValues()));
		// The two star entries share one type code, which differs from the codes for the percent
		// and pixel entries.
		assertEquals("[1, 2, 0, 2]", Arrays.toString(c.getListOfTypes()));
	}
}

/*
 * Runs the mouse and DOM event paths by calling the DocView's listener methods with synthetic
 * events on the Swing thread. The tests check link navigation, hover styling and cursor, listeners
 * that survive a reload, and how a replaced default handler or preventDefault stops navigation.
 */
package ice.pilots.html4;

import static org.junit.Assert.*;

import ice.pilots.html4.swing.DocView;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.Test;

public class EventsTest
{
	/**
	 * The target b.html is written before a.html so that the link can always be followed.
	 */
	static String page() throws Exception
	{
		Pages.write("b.html", "<title>B</title>b");
		return Pages.write("a.html", "<style>a:hover { color: red }</style><p id=p>text <a id=l href=b.html>go</a>");
	}

	/** Sends a mouse event of that id to the view at the element's first text. */
	static void mouse(Pages p, int id, String element) throws Exception
	{
		CSSLayout layout = p.pilot().getCSSLayout();
		// A null element means a point at y = 300, below the short content, which is used to move
		// the pointer off the link.
		Point at = element == null ? new Point(2, 300)
				: layout.textPosition(((TextBox) ((InlineBox) p.byId(element).hack_box).first).textStart);
		DocView view = (DocView) p.pilot().getDocPane();
		// The 2-pixel shift puts the point inside the first glyph and not on its edge.
		MouseEvent e = new MouseEvent(view, id, 0, 0, at.x + 2, at.y + 2, 1, false, MouseEvent.BUTTON1);
		Pages.edt(() -> {
			if (id == MouseEvent.MOUSE_CLICKED)
				view.mouseClicked(e);
			else
				view.mouseMoved(e);
		});
	}

	@Test public void clickOnLinkLoadsItsPage() throws Exception
	{
		Pages p = new Pages();
		p.load(page(), 400);
		mouse(p, MouseEvent.MOUSE_CLICKED, "l");
		assertTrue(p.pilot().getBaseUrl().endsWith("b.html"));
	}

	@Test public void hoverStyleAndCursor() throws Exception
	{
		Pages p = new Pages();
		p.load(page(), 400);
		DocView view = (DocView) p.pilot().getDocPane();
		mouse(p, MouseEvent.MOUSE_MOVED, "l");
		// Hovering applies the a:hover rule and turns the link red.
		assertEquals(Color.red, p.byId("l").hack_box.css.color);
		assertEquals(Cursor.HAND_CURSOR, view.getCursor().getType());
		mouse(p, MouseEvent.MOUSE_MOVED, null);
		// Moving off the link returns it to blue, the colour of an unvisited link.
		assertEquals(Color.blue, p.byId("l").hack_box.css.color);
		assertEquals(Cursor.DEFAULT_CURSOR, view.getCursor().getType());
	}

	@Test public void listenersAndDefaultHandler() throws Exception
	{
		Pages p = new Pages();
		p.load(page(), 400);
		Pages.settle(50);
		Vector<String> seen = new Vector<>();
		ThePilot pilot = p.pilot();
		// These listeners are added after the first load, so only the second load below can record
		// a load event.
		pilot.addPersistentDOMEventListener("click", e -> seen.add(e.getType()), false);
		pilot.addPersistentDOMEventListener("load", e -> seen.add(e.getType()), false);
		p.load(page(), 400);
		Pages.settle(50);
		mouse(p, MouseEvent.MOUSE_CLICKED, "p");
		// Listing load before click shows that the persistent listeners survived the reload and
		// that load fired before the click.
		assertEquals("[load, click]", seen.toString());
		pilot.setDefaultEventHandler(e -> seen.add("default"));
		mouse(p, MouseEvent.MOUSE_CLICKED, "l");
		// With the default handler replaced, clicking the link does not navigate, so the page is
		// still a.html.
		assertTrue(seen.lastElement().equals("default") && pilot.getBaseUrl().endsWith("a.html"));
		pilot.setDefaultEventHandler(new DefaultActionHandler(pilot));
		// A capturing listener that calls preventDefault stops navigation even after the real
		// default handler is back.
		pilot.addPersistentDOMEventListener("click", e -> e.preventDefault(), true);
		mouse(p, MouseEvent.MOUSE_CLICKED, "l");
		assertTrue(pilot.getBaseUrl().endsWith("a.html"));
	}
}

/*
 * Tests named-anchor scrolling, meta refresh and snapshot restore in a 400-pixel-high viewport.
 * Each test loads pages written to a temporary folder, moves through anchors on the Swing event
 * thread, and checks scroll offsets against the layout's anchor positions.
 */
package ice.pilots.html4;

import static org.junit.Assert.*;

import ice.storm.ContentLoader;

import java.net.URL;

import org.junit.Test;

public class AnchorsTest
{
	/**
	 * Sixty paragraphs come before and after the anchor, so "part" lies well below the first
	 * screen and there is still room to scroll it to the top.
	 */
	static final String LONG = "<p>line</p>".repeat(60) + "<p><a name=part>Part</a></p>" + "<p>line</p>".repeat(60);

	@Test public void namedAnchors() throws Exception
	{
		Pages p = new Pages();
		String url = Pages.write("long.html", LONG);
		ThePilot pilot = p.load(url, 400);
		assertFalse(pilot.refExists("missing"));
		int y = pilot.getCSSLayout().getRefPos("part");
		// With sixty lines above it, the anchor should sit deeper than 1000 pixels.
		assertTrue(y > 1000);
		Pages.edt(() -> pilot.gotoRef("part"));
		// After gotoRef, the scroll offset equals the anchor's layout position exactly.
		assertEquals(y, pilot.getDocPane().getScrollY());
		Pages.edt(() -> pilot.gotoRef(null));
		// Loading the URL with a "#part" fragment has to give the same scroll offset as calling
		// gotoRef.
		p.load(url + "#part", 400);
		assertEquals(y, p.pilot().getDocPane().getScrollY());
	}

	@Test public void metaRefreshLoadsItsUrl() throws Exception
	{
		Pages.write("next.html", "<title>Next</title>");
		Pages p = new Pages();
		p.load(Pages.write("refresh.html", "<meta http-equiv=refresh content='0; url=next.html'>"), 400);
		// A refresh delay of 0 still runs after the load finishes, so the test waits before
		// checking which page ended up loaded.
		Pages.settle(300);
		assertTrue(p.pilot().getBaseUrl().endsWith("next.html"));
	}

	@Test public void snapshotsRestoreFormValues() throws Exception
	{
		Pages p = new Pages();
		String url = Pages.write("form.html", "<input name=t value=a><input type=checkbox name=c>"
				+ "<textarea name=ta>x</textarea><select name=s><option>1<option>2</select>" + LONG);
		ThePilot pilot = p.load(url, 400);
		DDocument d = pilot.getDDocument();
		((DInputElement) d.getElementsByTagName("input").item(0)).setValue("b");
		((DInputElement) d.getElementsByTagName("input").item(1)).setChecked(true);
		((DTextAreaElement) d.getElementsByTagName("textarea").item(0)).setValue("y");
		((DOptionElement) d.getElementsByTagName("option").item(1)).setSelected(true);
		// Scrolls to the anchor first, so the snapshot also records a scroll position that is not
		// zero.
		Pages.edt(() -> pilot.gotoRef("part"));
		Object shot = pilot.getSnapshot();
		// Rendering the same URL again with the snapshot has to restore both the edited form
		// values and the scroll position.
		p.storm.renderContent(new ContentLoader(new URL(url), shot), p.viewport.getId());
		d = pilot.getDDocument();
		assertEquals("b", ((DInputElement) d.getElementsByTagName("input").item(0)).getValue());
		assertTrue(((DInputElement) d.getElementsByTagName("input").item(1)).getChecked());
		assertEquals("y", ((DTextAreaElement) d.getElementsByTagName("textarea").item(0)).getValue());
		assertTrue(((DOptionElement) d.getElementsByTagName("option").item(1)).getSelected());
		assertEquals(pilot.getCSSLayout().getRefPos("part"), pilot.getDocPane().getScrollY());
		p.load(Pages.write("plain.html", "<p>x"), 400);
		// After a page with no form or scroll state has loaded, the same pilot object returns no
		// snapshot.
		assertNull(pilot.getSnapshot());
	}
}

/*
 * Checks that zoom scales text but leaves a 3 by 2 image at its natural width. It also checks that
 * refreshing with a larger base font size widens text, and that suspend clears the layout while
 * resume brings back the same height. The test first waits for the image to load completely, so
 * that late image updates cannot change the measurements.
 */
package ice.pilots.html4;

import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import ice.storm.ImageCache;

public class ZoomTest
{
	@Test public void zoomFontsRefreshAndSuspend() throws Exception
	{
		Pages p = new Pages();
		String url = Pages.write("zoom.html", "<p id=p>some text</p><img id=i src=z.png>");
		// Writes the image next to the page so that the relative src resolves to it.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", new File(Pages.dir, "z.png"));
		ThePilot pilot = p.load(url, 400);
		Image img = ImageCache.getInstance().getImage(p.byId("i").doc.resolveUrl("z.png"));
		// Waits up to 100 times 20 ms for every bit of the image to load.
		for (int i = 0; i < 100 && (Toolkit.getDefaultToolkit().checkImage(img, -1, -1, null) & ImageObserver.ALLBITS) == 0; i++)
			Pages.settle(20);
		Pages.settle(20);
		pilot.stopLoading();
		int line = ((BlockBox) p.byId("p").hack_box).contentHeight;
		Pages.edt(() -> p.storm.setZoom(200));
		double ratio = ((BlockBox) p.byId("p").hack_box).contentHeight / (double) line;
		// Zoom 200 should roughly double the paragraph's content height.
		assertTrue(ratio > 1.8 && ratio < 2.2);
		// The image stays 3 pixels wide when zoomed.
		assertEquals(3, p.byId("i").hack_box.totalWidth);
		Pages.edt(() -> p.storm.setZoom(100));
		int width = ((InlineBox) p.byId("p").hack_box).first.totalWidth;
		System.setProperty("ice.pilots.html4.baseFontSize", "28");
		try {
			Pages.edt(pilot::refresh);
		} finally {
			// The property is cleared in finally so that it cannot leak into other tests in the
			// same JVM.
			System.clearProperty("ice.pilots.html4.baseFontSize");
		}
		// The larger base size makes the first text box more than 1.5 times wider than at the
		// default size.
		assertTrue(((InlineBox) p.byId("p").hack_box).first.totalWidth > width * 1.5);
		int height = pilot.getCSSLayout().getHeight();
		Pages.edt(pilot::suspend);
		// A suspended pilot reports a layout height of 0.
		assertEquals(0, pilot.getCSSLayout().getHeight());
		Pages.edt(pilot::resume);
		assertEquals(height, pilot.getCSSLayout().getHeight());
	}
}

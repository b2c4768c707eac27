/*
 * Checks CSS layout results: line wrapping after a resize, a span that contains a block, heights
 * of line breaks, where preformatted lines start, user style sheets with named colours, and how
 * selectors and media win. Element geometry comes from each element's box bounds, and painted
 * pixels come from an image.
 */
package ice.pilots.html4;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.TreeSet;

import org.junit.Test;

public class LayoutTest
{
	/**
	 * Fills a fresh rectangle from the element's layout box, so the numbers show the current
	 * layout.
	 */
	static Rectangle bounds(DElement e)
	{
		Rectangle r = new Rectangle();
		e.hack_box.findBoundingBox(r);
		return r;
	}

	@Test public void wrapsToTheWidthAndNestsBlocks() throws Exception
	{
		Pages p = new Pages();
		// Forty words are too long for one line at 600 pixels, so the first div already wraps.
		String words = "word ".repeat(40);
		ThePilot pilot = p.load(Pages.write("wrap.html", "<div>" + words + "<span id=s>end</span></div>"
				+ "<div><span id=o>a <div>b</div> c</span></div>"), 600);
		int height = pilot.getCSSLayout().getHeight();
		Rectangle end = bounds(p.byId("s"));
		// Halving the width adds lines, so the document grows taller and the span ends lower down.
		p.resize(300);
		assertTrue(pilot.getCSSLayout().getHeight() > height);
		assertTrue(bounds(p.byId("s")).y > end.y);
		// A span that holds a div gets a block box, not an inline one.
		assertTrue(p.byId("o").hack_box instanceof BlockBox);
		Dimension doc = pilot.getDocumentDimension(new Dimension());
		Dimension view = pilot.getViewDimension(new Dimension());
		assertEquals(pilot.getCSSLayout().getHeight(), doc.height);
		assertEquals(view.width, doc.width);
		// The view is narrower than the viewport's 300 pixels, or the same, and taller than 350 of
		// its 400 pixels.
		assertTrue(view.height > 350 && view.width > 250 && view.width <= 300);
	}

	@Test public void forcedBreaksEndLinesAndPreLinesStartLeft() throws Exception
	{
		Pages p = new Pages();
		ThePilot pilot = p.load(Pages.write("pre.html", "<pre id=a style='color: red'>|\n\n|</pre><pre id=b>|\n|\n|</pre>"
				+ "<p id=c>a<br><br>b</p><p id=d>a<br>b<br>c</p>"), 400);
		// A blank line in pre takes the same height as a line holding a character, so both blocks
		// have three lines.
		assertEquals(bounds(p.byId("b")).height, bounds(p.byId("a")).height);
		// Two br in a row give an empty line as tall as a line with text.
		assertEquals(bounds(p.byId("d")).height, bounds(p.byId("c")).height);
		// The image starts all black, and the scan treats black pixels as empty.
		BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		pilot.getCSSLayout().paint(img.getGraphics(), null);
		TreeSet<Integer> lefts = new TreeSet<>();
		for (int y = 0, x = 0; y < 80; y++, x = 0) {
			while (x < 60 && img.getRGB(x, y) == 0xff000000)
				x++;
			if (x < 60)
				lefts.add(x);
		}
		// Only one starting x is allowed across every row that has ink, so each line has to start
		// at the same left edge.
		assertEquals(1, lefts.size());
	}

	@Test public void userSheetAndColourDefinitions() throws Exception
	{
		Pages p = new Pages();
		// Defines the colour name "brand" before the user sheet uses it, so the rule can resolve
		// it.
		ThePilot.addColorDefinition("brand", new Color(1, 2, 3));
		ThePilot.getUserStyleSheet(p.storm).insertRule("p { color: brand }", 0);
		p.load(Pages.write("user.html", "<p id=p>x"), 400);
		assertEquals(new Color(1, 2, 3), p.byId("p").hack_box.css.color);
	}

	@Test public void matcherRules() throws Exception
	{
		Pages p = new Pages();
		// The print-only sheet must not apply, so paragraph a keeps the red from the screen sheet.
		p.load(Pages.write("rules.html", "<style>p { color: red } #i { color: green } .c { color: blue }"
				+ " * { cursor: text } p { font-style: italic }</style><style media=print>p { color: yellow }</style>"
				+ "<div style='color: rgb(1,2,3)'><p id=a>a</p><p id=i>b</p><p id=c class='x c'>c</p><b id=b>d</b></div>"), 400);
		CSSAttribs a = p.byId("a").hack_box.css;
		assertEquals(Color.red, a.color);
		assertEquals(Font.ITALIC, a.font_style);
		// The green from the id rule is 0,128,0, and it overrides the rule for p.
		assertEquals(new Color(0, 128, 0), p.byId("i").hack_box.css.color);
		// The class matches even though it is the second name in class="x c".
		assertEquals(Color.blue, p.byId("c").hack_box.css.color);
		// b has no rule for colour, so it inherits the div's inline rgb(1,2,3), and the rule for *
		// gives it the text cursor.
		assertEquals(new Color(1, 2, 3), p.byId("b").hack_box.css.color);
		assertEquals(Cursor.TEXT_CURSOR, p.byId("b").hack_box.css.cursor);
	}
}

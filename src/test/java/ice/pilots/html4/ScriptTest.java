/*
 * Runs pages with a Rhino scripter and checks results through doScriptEval. The tests cover onload
 * and onclick handlers, javascript: URLs, document.write during and after loading, focus handlers,
 * window properties, and the Option, ActiveXObject and DOMImplementation objects.
 */
package ice.pilots.html4;

import static org.junit.Assert.*;

import ice.pilots.html4.swing.DocView;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

import scripting.RhinoScripter;

public class ScriptTest
{
	static Pages load(String html) throws Exception
	{
		Pages p = new Pages();
		p.storm.setScripter("ECMAScript", new RhinoScripter());
		p.load(Pages.write("script.html", html), 400);
		// The short wait lets onload and any posted work finish before the test asserts.
		Pages.settle(50);
		return p;
	}

	static String eval(Pages p, String code)
	{
		// String.valueOf turns a null result into "null".
		return String.valueOf(p.pilot().doScriptEval("ECMAScript", code, "test", 1));
	}

	@Test public void handlersEventAndWrite() throws Exception
	{
		Pages p = load("<body onload='window.loads = (window.loads || 0) + 1'><script>document.write('<b id=w>x</b>')"
				+ "</script><p><a id=l href=b.html onclick='window.seen = window.event.getType(); return false'>go</a>"
				+ " <a id=j href=\"javascript:window.ran = 'y'\">run</a>");
		assertEquals("b", p.byId("w").getTagName());
		// "1" shows that onload fired exactly once.
		assertEquals("1", eval(p, "String(loads)"));
		EventsTest.mouse(p, MouseEvent.MOUSE_CLICKED, "l");
		assertEquals("click", eval(p, "seen"));
		// The onclick returned false, so the link to b.html was not followed.
		assertTrue(p.pilot().getBaseUrl().endsWith("script.html"));
		EventsTest.mouse(p, MouseEvent.MOUSE_CLICKED, "j");
		assertEquals("y", eval(p, "ran"));
		eval(p, "document.write('<p id=n>new</p>'); document.close()");
		// document.write after the load, followed by close, replaces the whole document, so the
		// old link is gone.
		assertNull(p.byId("l"));
		assertEquals("p", p.byId("n").getTagName());
	}

	@Test public void windowPropertiesAndConstructors() throws Exception
	{
		Pages p = load("<script>window.onload = function() { window.early = 'yes' }</script><body onfocus=\"window.f = 'a'\">text"
				+ "<script>document.write(\"<div id=o><script>document.write('<em>I</em>')<\\/script>T</div>\")</script>" + AnchorsTest.LONG);
		assertEquals("yes", eval(p, "early"));
		// em comes before the text "T", so it is the second-to-last child of div o.
		assertEquals("em", p.byId("o").getLastChild().getPreviousSibling().getNodeName());
		assertEquals("objecttrue", eval(p, "typeof document + ('Option' in window)"));
		eval(p, "window.onblur = function() { window.f = 'b' }; document.getElementById('o').setAttribute('style', 'color: red')");
		Pages.settle(50);
		// Setting a style attribute from script restyles the element once the posted work has run.
		assertEquals(Color.red, p.byId("o").hack_box.css.color);
		DocView view = (DocView) p.pilot().getDocPane();
		Pages.edt(() -> view.focusGained(new FocusEvent(view, FocusEvent.FOCUS_GAINED)));
		// Focus runs the body's onfocus attribute, which sets "a".
		assertEquals("a", eval(p, "f"));
		Pages.edt(() -> view.focusLost(new FocusEvent(view, FocusEvent.FOCUS_LOST)));
		// Blur runs the window.onblur handler that was set by script, which sets "b".
		assertEquals("b", eval(p, "f"));
		// new Option(text, value) gives an option element whose value attribute is "b" and whose
		// text is "a".
		assertEquals("option b a", eval(p, "var o = new Option('a', 'b'); o.getTagName() + ' ' + o.getAttribute('value')"
				+ " + ' ' + o.getTextContent()"));
		assertEquals("Foo", eval(p, "new ActiveXObject('Msxml2.DOMDocument').createElement('Foo').getTagName()"));
		assertTrue(eval(p, "DOMImplementation.hasFeature('HTML', '4.0')").equals("true"));
		Pages.edt(() -> p.pilot().gotoRef("part"));
		// pageYOffset must equal the pane's scroll offset after gotoRef, and pageXOffset stays 0.
		assertEquals("0 " + p.pilot().getDocPane().getScrollY(), eval(p, "pageXOffset + ' ' + pageYOffset"));
	}
}

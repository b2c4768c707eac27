/*
 * Checks the DOM built from loose HTML by printing each tree as a compact string. It covers
 * implied html, head and body elements, elements closed automatically, void elements, entities in
 * text and attributes, and framesets.
 */
package ice.pilots.html4;

import static org.junit.Assert.*;
import org.junit.Test;

public class DOMBuilderTest
{
	/**
	 * Writes every page under the same file name, so each call overwrites the previous page.
	 */
	static DDocument load(String html) throws Exception
	{
		return new Pages().load(Pages.write("dom.html", html), 400).getDDocument();
	}

	// the tree as name[children], text as is
	static String tree(DNode n)
	{
		// For example, a b element holding the text "hi" prints as "b[hi]", and an empty element
		// prints as "br[]".
		String r = "";
		for (DNode c = n.first; c != null; c = c.next)
			r += c instanceof DText ? ((DText) c).data : c.getNodeName() + "[" + tree(c) + "]";
		return r;
	}

	@Test public void implied() throws Exception
	{
		// The newline between the title and b does not show up in the expected tree.
		assertEquals("html[head[title[T]]body[b[hi]]]", tree(load("<title>T</title>\n<b>hi")));
	}

	@Test public void autoClose() throws Exception
	{
		assertEquals("p[a]p[b]div[c]ul[li[x]li[y]]",
			tree(load("<p>a<P>b<div>c</div><ul><li>x<li>y</ul>").getDBody()));
	}

	@Test public void voids() throws Exception
	{
		// The space after "a" stays in the text, and br and img have no children.
		assertEquals("a br[]bimg[]c", tree(load("a <br>b<img src=x.gif>c").getDBody()));
	}

	@Test public void entitiesAndAttrs() throws Exception
	{
		DElement a = (DElement) load("<a title='&amp;&lt;&nbsp;&#65;&#x42;' href=x.html checked>&amp;&lt;&nbsp;&#65;&#x42;&zz;</a>")
			.getDBody().first;
		// The unknown entity "&zz;" is kept as written, and "&nbsp;" turns into U+00A0.
		assertEquals("&<\u00a0AB&zz;", tree(a));
		assertEquals("&<\u00a0AB", a.getAttribute("title"));
		assertEquals("x.html", a.getAttribute("href"));
		// An attribute written without a value reads back as an empty string.
		assertEquals("", a.getAttribute("checked"));
	}

	@Test public void frameset() throws Exception
	{
		DDocument d = load("<html><head><title>F</title></head>\n<frameset rows=\"50%,*\">\n <frame src=a.html>\n"
			+ " <frame src=b.html>\n</frameset></html>");
		assertTrue(d.isFrameset);
		// The frameset is the last child of html, and its frames are the only children expected,
		// with no whitespace text nodes between them.
		assertEquals("frame[]frame[]", tree(((DNode) d.getDocumentElement()).last));
	}
}

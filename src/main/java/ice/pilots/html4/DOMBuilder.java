/*
 * Turns parser callbacks into the tree: start, end and text calls in order, then finish. In HTML
 * mode it supplies missing html, head and body elements, sends head-only tags to head, closes the
 * open elements a new start tag implies, runs inline scripts and reports the title when their
 * element closes, and sets the base URL. current is the node that new content goes into.
 */
package ice.pilots.html4;

import java.util.List;

/** Builds the tree from Lex2's tokens. */
class DOMBuilder
{
	// start tags, what they close, where the search stops
	private static final String[][] AUTO = {
		{" p div h1 h2 h3 h4 h5 h6 ul ol dl pre blockquote table form hr address center fieldset ", " p ", " body td th li "},
		{" li ", " li ", " ul ol "}, {" dt dd ", " dt dd ", " dl "}, {" option ", " option ", " select "},
		{" tr ", " tr ", " table "}, {" td th ", " td th ", " table tr "}};
	final DDocument doc;
	final boolean htmlMode;
	private final ThePilot pilot;
	private DNode current;
	private DElement html, head, body;
	private int line;

	DOMBuilder(DDocument doc, ThePilot pilot)
	{
		this.doc = doc;
		this.pilot = pilot;
		htmlMode = doc.isHtmlMode();
		current = doc;
	}

	private static boolean listed(String list, String n)
	{
		// Lists are space-padded, so only whole names match.
		return list.contains(" " + n + " ");
	}

	// adds the attributes e doesn't have yet
	private static DElement addAttributes(DElement e, List<String> at)
	{
		// Names and values alternate; attributes already present are kept, so a repeated html or
		// body tag only adds new ones.
		for (int i = 0; at != null && i < at.size(); i += 2)
			if (!e.hasAttribute(at.get(i)))
				e.setAttribute(at.get(i), at.get(i + 1));
		return e;
	}

	private void head()
	{
		if (html == null)
			doc.appendChild(html = (DElement) doc.createElement("html"));
		if (head == null)
			html.appendChild(head = (DElement) doc.createElement("head"));
	}

	private void body(String n, List<String> at)
	{
		if (body != null)
			return;
		head();
		html.appendChild(current = body = addAttributes((DElement) doc.createElement(n), at));
		if (n.equals("frameset"))
			doc.isFrameset = true;
		else
			pilot.moveToBodyTmpBodyEventHandlers();
	}

	// the nearest open element named in list, unless one named in stop comes first
	private DNode findOpen(String list, String stop)
	{
		// With current a span in an li in a ul, a new li finds that li; inside a ul with no open
		// li, the ul is hit first and nothing closes.
		for (DNode n = current; n instanceof DElement; n = n.parent) {
			String t = ((DElement) n).tagName;
			if (listed(list, t))
				return n;
			if (listed(stop, t))
				return null;
		}
		return null;
	}

	// closes x and all inside; only the innermost can be a title or script
	private void close(DNode x)
	{
		if (x == null)
			return;
		// current moves to x's parent at once, and only the innermost open element is checked for
		// title or script.
		DElement el = (DElement) current;
		current = x.parent;
		if (htmlMode && el.tagName.equals("title"))
			pilot.firePropertyChange("title", null, el.getTextContent().trim());
		if (htmlMode && el.tagName.equals("script") && el.getAttribute("src") == null) {
			String l = el.getAttribute("language");
			l = l != null ? l : el.getAttribute("type");
			// No language or type, or one naming javascript or ecmascript in any case, runs as
			// ECMAScript; other values are passed on as written.
			if (l == null || l.toLowerCase().matches(".*(java|ecma)script.*"))
				l = "ECMAScript";
			pilot.doScriptEval(l, el.getTextContent(), doc.getBaseUrl(), line);
		}
	}

	void start(String n, List<String> at, boolean sc, int ln)
	{
		line = ln;
		if (htmlMode) {
			if (n.equals("html") || n.equals("head")) {
				head();
				addAttributes(html, n.equals("html") ? at : null);
				return;
			}
			// Parsed as body || (frameset && no body): a second body merges its attributes, and a
			// second frameset becomes an ordinary element.
			if (n.equals("body") || n.equals("frameset") && body == null) {
				if (body != null)
					addAttributes(body, at);
				body(n, at);
				return;
			}
			// Before the body exists these go into head; afterwards they are placed like any other
			// tag.
			if (body == null && listed(" title meta base link style script ", n)) {
				head();
				current = head;
			} else {
				body("body", null);
				for (String[] a : AUTO)
					if (listed(a[0], n))
						close(findOpen(a[1], a[2]));
			}
			sc |= listed(" area base basefont br col frame hr img input isindex link meta param ", n);
		}
		DElement e = addAttributes((DElement) doc.createElement(n), at);
		current.appendChild(e);
		if (!sc)
			current = e;
		String u = htmlMode && n.equals("base") ? e.getAttribute("href") : null;
		// A javascript: base resolves to null and is ignored.
		if (u != null && (u = doc.resolveUrl(u)) != null)
			pilot.putBaseUrl(u);
	}

	void end(String n)
	{
		// In HTML mode end tags of html, head and body are ignored; the empty stop list lets the
		// search reach the top.
		if (!htmlMode || !listed(" html head body ", n))
			close(findOpen(" " + n + " ", ""));
	}

	void text(String t)
	{
		// processFrameset takes every child of a frameset for an element
		if (current.tagId == 34)
			return;
		// Whitespace outside the body is dropped, and in HTML mode other text there opens the body
		// first.
		if (current == doc || current == html || current == head) {
			if (t.trim().isEmpty())
				return;
			if (htmlMode)
				body("body", null);
		}
		if (current.last instanceof DText)
			((DText) current.last).setNodeValue(((DText) current.last).data + t);
		else
			current.appendChild(doc.createDText(t));
	}

	// closes all
	void finish()
	{
		if (htmlMode)
			body("body", null);
		// Elements still open are left without close, so an unclosed title or script is not acted
		// on.
		current = doc;
	}
}

/*
 * Roots the node tree and serves as each node's owner: nodes reach it through doc to ask for a new
 * layout, resolve URLs and run events. Changes call mutate, which bumps version and queues at most
 * one layout validation on the AWT event thread, skipped while the pilot holds updates.
 * processEvent walks the path from the target to the root, first in capture order, then at the
 * target and bubbling, and finally runs a default handler. HTTP properties and cookies are plain
 * maps filled by callers, and clear drops the children and the properties.
 */
package ice.pilots.html4;

import ice.storm.UrlMaster;

import java.awt.EventQueue;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.views.AbstractView;
import org.w3c.dom.views.DocumentView;

/** The document of a pilot: its tree, HTTP properties, cookies and event dispatch. */
public class DDocument extends DNode implements org.w3c.dom.Document, DocumentView
{
	private final DOM dom;
	final ThePilot pilot;
	public boolean isFrameset;
	/** The cookies kept for the document's server root. */
	public Map<String, String> cookieSet;
	private boolean htmlMode = true;
	private final Hashtable<String, String> httpProps = new Hashtable<>();
	private String serverRoot, charset;
	/** Counts changes that need a new layout, and clears. */
	int version, clearCount;
	/**
	 * True while a validation is queued, so a burst of mutate calls posts only one.
	 */
	private boolean layoutPending;

	DDocument(DOM dom, ThePilot pilot)
	{
		super(null, 0);
		// The node constructor cannot take this, so the document points doc at itself here; DNode
		// methods such as insertBefore call doc.mutate.
		doc = this;
		this.dom = dom;
		this.pilot = pilot;
	}

	public DOM getDom() { return dom; }
	public void setHtmlMode(boolean html) { htmlMode = html; }
	boolean isHtmlMode() { return htmlMode; }
	public void setServerRoot(String root) { serverRoot = root; }
	public void setDefaultCharset(String cs) { charset = cs; }
	public String getHttpProperty(String key) { return httpProps.get(key); }
	public void setHttpProperty(String key, String value) { httpProps.put(key, value); }

	/** Keeps the name=value of a Set-Cookie value in the server root's cookie set. */
	public void setCookie(String value)
	{
		// Only the part before the first ';' is kept: "id=42; Path=/" stores id -> 42. A value
		// with no '=' or with a leading '=' is dropped, and so is any value while cookieSet is
		// null.
		int semi = value.indexOf(';');
		String pair = semi < 0 ? value : value.substring(0, semi);
		int eq = pair.indexOf('=');
		if (eq > 0 && cookieSet != null)
			cookieSet.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
	}

	/** Empties the document. */
	public void clear()
	{
		first = last = null;
		isFrameset = false;
		httpProps.clear();
		clearCount++;
		version++;
	}

	/** The layout must be redone; it is, later on the event thread, unless the pilot holds updates. */
	public void mutate()
	{
		// version grows on every call, even when no layout gets queued.
		version++;
		if (pilot == null || pilot.noLayoutUpdate > 0 || layoutPending)
			return;
		layoutPending = true;
		EventQueue.invokeLater(() -> {
			// Cleared before validating so that a mutate during validation can queue another pass.
			layoutPending = false;
			CSSLayout layout = pilot.getCSSLayout();
			// Skips the work if there is no layout or the pilot has switched to another document
			// since the post.
			if (layout != null && pilot.getDDocument() == this)
				layout.validateLayout();
		});
	}

	public String getBaseUrl()
	{
		return pilot.getBaseUrl();
	}

	/** The absolute URL of rel, null for a javascript: URL. */
	public String resolveUrl(String rel)
	{
		UrlMaster um = pilot.getUrlMaster();
		String url = um.resolve(getBaseUrl(), rel.trim());
		String p = um.getProtocol(url);
		// The protocol test ignores case, so "JavaScript:..." also yields null.
		return p != null && (p.equalsIgnoreCase("javascript") || p.equalsIgnoreCase("ecmascript")) ? null : url;
	}

	private DElement child(DNode n, int tag)
	{
		// First direct child of n with that tag id, or null when n is null or has none.
		for (DNode c = n == null ? null : n.first; c != null; c = c.next)
			if (c.tagId == tag)
				return (DElement) c;
		return null;
	}

	public Element getDocumentElement()
	{
		for (DNode c = first; c != null; c = c.next)
			if (c instanceof DElement)
				return (Element) c;
		return null;
	}

	public Node getHead()
	{
		return child((DNode) getDocumentElement(), 41);
	}

	public DElement getDBody()
	{
		return child((DNode) getDocumentElement(), 13);
	}

	public boolean isRTL()
	{
		DElement html = (DElement) getDocumentElement(), body = getDBody();
		// The body's dir wins, and the root element's is used only when the body has none: a body
		// without dir under html dir="RTL" gives true.
		String dir = body != null && body.getAttribute("dir") != null ? body.getAttribute("dir")
				: html != null ? html.getAttribute("dir") : null;
		return "rtl".equalsIgnoreCase(dir);
	}

	public DElement createElement(int tagId)
	{
		return make(tagId, DOM.TAGS[tagId]);
	}

	public Element createElement(String name)
	{
		// In XML mode the name keeps its case; a name missing from the tag table gets id 0 and a
		// plain DElement.
		if (htmlMode)
			name = name.toLowerCase();
		return make(DOM.tagId(name), name);
	}

	private DElement make(int id, String name)
	{
		// Some tag ids get a subclass that holds form state, and every other id gets a plain
		// DElement.
		switch (id) {
		case 32: return new DFormElement(this, id, name);
		case 47: return new DInputElement(this, id, name);
		case 63: return new DOptionElement(this, id, name);
		case 71: return new DSelectElement(this, id, name);
		case 82: return new DTextAreaElement(this, id, name);
		default: return new DElement(this, id, name);
		}
	}

	public Text createTextNode(String data) { throw ns(); }

	DText createDText(String data)
	{
		return new DText(this, data);
	}

	public NodeList getElementsByTagName(String name)
	{
		return elementsByTagName(name);
	}

	public Element getElementById(String id)
	{
		// Scans every element in document order and returns the first whose id attribute matches.
		NodeList all = elementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++)
			if (id.equals(((DElement) all.item(i)).getAttribute("id")))
				return (Element) all.item(i);
		return null;
	}

	/** For scripts: document.write and document.close. */
	public void write(String text)
	{
		pilot.do_document_write(text);
	}

	public void close()
	{
		pilot.do_document_close();
	}

	public DOMEvent createDOMEvent(int type, DNode target)
	{
		return new DOMEvent(type, target);
	}

	public void processEvent(int type, DNode target)
	{
		if (target != null)
			processEvent(createDOMEvent(type, target));
	}

	public void processEventLater(final DOMEvent event, int delay)
	{
		// The event runs on the event thread, delay later, through a DocAction that hands back
		// this document.
		new DocAction(this) {
			protected void doit(DDocument doc)
			{
				doc.processEvent(event);
			}
		}.postToEventThread(delay);
	}

	/**
	 * Capture listeners from the root to the target; then from the target to the root the
	 * persistent listeners (at the target), the node's listeners, its on* handler and its box's
	 * dynamic style; then, unless prevented or done, the default handler.
	 */
	public void processEvent(DOMEvent ev)
	{
		// Persistent listeners fire in capture before any node's, and in non-capture only at the
		// target, never on the nodes above it.
		Object[] persistent = pilot.persistentDomListeners;
		ev.phase = Event.CAPTURING_PHASE;
		DNodeListeners.fire(persistent, ev, true);
		java.util.Vector<DNode> path = new java.util.Vector<>();
		// path[0] is the target and the last entry is the top of its tree.
		for (DNode n = ev.target; n != null; n = n.parent)
			path.addElement(n);
		// Capture runs from the top down, stopping short of the target at i == 0, and
		// stopPropagation ends it early.
		for (int i = path.size() - 1; i > 0 && !ev.stopped; i--) {
			ev.currentTarget = path.elementAt(i);
			DNodeListeners.fire(ev.currentTarget.listeners, ev, true);
		}
		// Looked up once; for an event with no on* attribute it is 0, and getDAttrValueOrNull then
		// gives null on every node.
		int handlerId = DOM.handlerAttrId(ev.typeId);
		for (int i = 0; i < path.size() && !ev.stopped; i++) {
			DNode n = path.elementAt(i);
			ev.currentTarget = n;
			if (i == 0) {
				ev.phase = Event.AT_TARGET;
				DNodeListeners.fire(persistent, ev, false);
				// At the target both capture and non-capture node listeners run, capture first.
				DNodeListeners.fire(n.listeners, ev, true);
			} else {
				ev.phase = Event.BUBBLING_PHASE;
			}
			DNodeListeners.fire(n.listeners, ev, false);
			// Only elements can return a value here; for the document or other nodes DNode's
			// version gives null.
			Object handler = n.getDAttrValueOrNull(handlerId);
			if (handler != null)
				pilot.evalScriptHandlerListeners(n, ev, handler);
			if (n instanceof DElement && ((DElement) n).hack_box != null)
				((DElement) n).hack_box.applyDynamicStyle(ev.typeId);
			// A non-bubbling event stops after the target, at i == 0.
			if (!ev.getBubbles())
				break;
		}
		// The event's own default listener replaces the pilot's rather than adding to it.
		EventListener def = ev.defaultListener != null ? ev.defaultListener : pilot.defaultEventHandler;
		// stopped does not block the default; only prevented or defaultDone does.
		if (!ev.prevented && !ev.defaultDone && def != null)
			def.handleEvent(ev);
	}

	public AbstractView getDefaultView() { return pilot.getView(); }
	public String getNodeName() { return "#document"; }
	public DOMImplementation getImplementation() { return dom; }
	public String getInputEncoding() { return charset; }
	public String getDocumentURI() { return getBaseUrl(); }

	/**
	 * These DOM Level 3 and namespace methods throw NOT_SUPPORTED_ERR through ns(), while the
	 * getters return fixed values.
	 */
	public DocumentType getDoctype() { return null; }
	public DocumentFragment createDocumentFragment() { throw ns(); }
	public Comment createComment(String data) { throw ns(); }
	public CDATASection createCDATASection(String data) { throw ns(); }
	public ProcessingInstruction createProcessingInstruction(String t, String d) { throw ns(); }
	public Attr createAttribute(String name) { throw ns(); }
	public EntityReference createEntityReference(String name) { throw ns(); }
	public Node importNode(Node n, boolean deep) { throw ns(); }
	public Element createElementNS(String ns, String q) { throw ns(); }
	public Attr createAttributeNS(String ns, String q) { throw ns(); }
	public NodeList getElementsByTagNameNS(String ns, String name) { throw ns(); }
	public String getXmlEncoding() { return null; }
	public boolean getXmlStandalone() { return false; }
	public void setXmlStandalone(boolean s) { throw ns(); }
	public String getXmlVersion() { return null; }
	public void setXmlVersion(String v) { throw ns(); }
	public boolean getStrictErrorChecking() { return false; }
	public void setStrictErrorChecking(boolean s) { }
	public void setDocumentURI(String uri) { throw ns(); }
	public Node adoptNode(Node n) { throw ns(); }
	public DOMConfiguration getDomConfig() { throw ns(); }
	public void normalizeDocument() { throw ns(); }
	public Node renameNode(Node n, String ns, String q) { throw ns(); }
}

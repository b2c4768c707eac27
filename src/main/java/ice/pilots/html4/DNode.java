/*
 * Base node of the tree: children form a singly linked list through first and next, with last for
 * appending and parent for the way up. There is no back link, so previous-sibling lookups walk the
 * parent's list. Every insert and removal calls doc.mutate so the layout is redone, and DOM
 * methods the tree does not support throw NOT_SUPPORTED_ERR.
 */
package ice.pilots.html4;

import ice.storm.DynamicObject;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/** A node of the document tree; its children are a list through first, last and next. */
public class DNode implements Node, EventTarget, DynamicObject
{
	DDocument doc;
	DNode parent, next, first, last;
	int tagId;
	/** Listeners added through addEventListener, as DNodeListeners keeps them. */
	Object[] listeners;

	DNode(DDocument doc, int tagId)
	{
		this.doc = doc;
		this.tagId = tagId;
	}

	/**
	 * Returned, not thrown, so callers write throw ns() in methods that must return a value.
	 */
	static DOMException ns()
	{
		return new DOMException(DOMException.NOT_SUPPORTED_ERR, "not supported");
	}

	public DNode getFirstDChild()
	{
		return first;
	}

	public int getNameId()
	{
		return tagId;
	}

	/**
	 * Nodes without attributes ignore writes and read null, and DElement overrides both.
	 */
	void setDAttr(int id, Object value, boolean notify)
	{
	}

	Object getDAttrValueOrNull(int id)
	{
		return null;
	}

	/** The elements of that name below this node in document order; "*" for all. */
	NodeList elementsByTagName(String name)
	{
		NodeVec v = new NodeVec();
		collect(name, v);
		return v;
	}

	private void collect(String name, NodeVec v)
	{
		// Pre-order depth-first, so a parent is added before its descendants; names match
		// case-insensitively.
		for (DNode c = first; c != null; c = c.next) {
			if (c instanceof DElement && (name.equals("*") || name.equalsIgnoreCase(c.getNodeName())))
				v.add(c);
			c.collect(name, v);
		}
	}

	/**
	 * Subclasses override this and the node type.
	 */
	public String getNodeName() { return "#document"; }
	public String getNodeValue() { return null; }
	public void setNodeValue(String value) { }
	public short getNodeType() { return DOCUMENT_NODE; }
	public Node getParentNode() { return parent; }
	public Node getFirstChild() { return first; }
	public Node getLastChild() { return last; }
	public Node getNextSibling() { return next; }
	public Document getOwnerDocument() { return doc; }
	public boolean hasChildNodes() { return first != null; }
	public NamedNodeMap getAttributes() { return null; }
	public boolean hasAttributes() { return false; }

	public NodeList getChildNodes()
	{
		NodeVec v = new NodeVec();
		for (DNode c = first; c != null; c = c.next)
			v.add(c);
		return v;
	}

	public Node getPreviousSibling()
	{
		// Linear in the number of earlier siblings.
		if (parent == null || parent.first == this)
			return null;
		DNode c = parent.first;
		while (c.next != this)
			c = c.next;
		return c;
	}

	public Node insertBefore(Node newChild, Node refChild)
	{
		DNode n = (DNode) newChild, ref = (DNode) refChild;
		// Detaching first lets a node move, even within this same parent.
		if (n.parent != null)
			n.parent.removeChild(n);
		n.parent = this;
		if (ref == null) {
			n.next = null;
			if (last == null)
				first = n;
			else
				last.next = n;
			last = n;
		} else {
			n.next = ref;
			// n is not linked yet, so this finds ref's old predecessor, which then points at n.
			DNode prev = (DNode) ref.getPreviousSibling();
			if (prev == null)
				first = n;
			else
				prev.next = n;
		}
		doc.mutate();
		return n;
	}

	public Node appendChild(Node newChild)
	{
		return insertBefore(newChild, null);
	}

	public Node removeChild(Node oldChild)
	{
		DNode n = (DNode) oldChild;
		// Only a direct child can be removed; anything else gives NOT_FOUND_ERR.
		if (n.parent != this)
			throw new DOMException(DOMException.NOT_FOUND_ERR, "not a child");
		DNode prev = (DNode) n.getPreviousSibling();
		if (prev == null)
			first = n.next;
		else
			prev.next = n.next;
		if (last == n)
			last = prev;
		// The detached node keeps its own children.
		n.parent = n.next = null;
		doc.mutate();
		return n;
	}

	public Node replaceChild(Node newChild, Node oldChild)
	{
		// Inserts the new node before the old one, then unlinks the old one and returns it.
		insertBefore(newChild, oldChild);
		return removeChild(oldChild);
	}

	public String getTextContent()
	{
		StringBuilder b = new StringBuilder();
		// Concatenates the children's text recursively, so a node with no children gives "".
		for (DNode c = first; c != null; c = c.next)
			b.append(c.getTextContent());
		return b.toString();
	}

	public void addEventListener(String type, EventListener listener, boolean useCapture)
	{
		listeners = DNodeListeners.addEventListener(listeners, type, useCapture, listener);
	}

	public void removeEventListener(String type, EventListener listener, boolean useCapture)
	{
		listeners = DNodeListeners.removeEventListener(listeners, type, useCapture, listener);
	}

	public boolean dispatchEvent(Event evt)
	{
		// Takes only this tree's DOMEvent; the result is false when the default was prevented.
		DOMEvent ev = (DOMEvent) evt;
		doc.processEvent(ev);
		return !ev.prevented;
	}

	public Node cloneNode(boolean deep) { throw ns(); }
	public void normalize() { throw ns(); }
	public boolean isSupported(String feature, String version) { return false; }
	public String getNamespaceURI() { return null; }
	public String getPrefix() { return null; }
	public void setPrefix(String prefix) { throw ns(); }
	public String getLocalName() { return null; }
	public String getBaseURI() { return doc.getBaseUrl(); }
	public short compareDocumentPosition(Node other) { throw ns(); }
	public void setTextContent(String text) { throw ns(); }
	public boolean isSameNode(Node other) { return this == other; }
	public String lookupPrefix(String uri) { throw ns(); }
	public boolean isDefaultNamespace(String uri) { throw ns(); }
	public String lookupNamespaceURI(String prefix) { throw ns(); }
	public boolean isEqualNode(Node arg) { throw ns(); }
	public Object getFeature(String feature, String version) { return null; }
	public Object setUserData(String key, Object data, UserDataHandler handler) { throw ns(); }
	public Object getUserData(String key) { throw ns(); }

	/** A node list over a vector. */
	static class NodeVec extends Vector<DNode> implements NodeList
	{
		public Node item(int index)
		{
			// Past the end gives null, as NodeList requires.
			return index < size() ? get(index) : null;
		}

		public int getLength()
		{
			return size();
		}
	}
}

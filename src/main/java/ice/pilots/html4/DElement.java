/*
 * Keeps an element's attributes in a singly linked DAttr list, newest first. Names found in DOM's
 * table are matched by id, others by name with id 0, and in HTML mode names are lowercased first.
 * Changes made through the public setters ask the document for a new layout and then tell the
 * painter, if there is one.
 */
package ice.pilots.html4;

import org.w3c.dom.Attr;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/** An element: its tag name, its attributes, its box and the painter of its control. */
public class DElement extends DNode implements org.w3c.dom.Element
{
	/** The box laid out for this element, null when none. */
	CSSBox hack_box;
	/** The form control that shows this element; told of attribute changes. */
	ObjectPainter painter;
	final String tagName;
	private DAttr attrs;

	DElement(DDocument doc, int tagId, String tagName)
	{
		super(doc, tagId);
		this.tagName = tagName;
	}

	public DElement getDParent()
	{
		// Null when the parent is the document or the element is detached.
		return parent instanceof DElement ? (DElement) parent : null;
	}

	private DAttr find(int id, String name)
	{
		// A known id ignores the name; an unknown one (id 0) matches by name among id-0 entries
		// only, so the two kinds never mix.
		for (DAttr a = attrs; a != null; a = a.next)
			if (id > 0 ? a.id == id : a.id == 0 && a.name.equals(name))
				return a;
		return null;
	}

	private String key(String name)
	{
		return doc.isHtmlMode() ? name.toLowerCase() : name;
	}

	Object getDAttrValueOrNull(int id)
	{
		// Ids of 0 or less give null, so unknown attributes can be read only by name.
		DAttr a = id > 0 ? find(id, null) : null;
		return a == null ? null : a.value;
	}

	void setDAttr(int id, Object value, boolean notify)
	{
		setDAttr(id, id > 0 ? DOM.ATTRS[id] : null, value, notify);
	}

	private void setDAttr(int id, String name, Object value, boolean notify)
	{
		DAttr a = find(id, name);
		if (a == null) {
			// New attributes go at the head of the list, while setting an existing one replaces
			// its value in place.
			a = new DAttr(id, name, value);
			a.next = attrs;
			attrs = a;
		} else {
			a.value = value;
		}
		// mutate comes before the painter call, so the layout is already marked stale when the
		// control reacts.
		if (notify)
			doc.mutate();
		if (notify && painter != null)
			painter.onElementAttrChange(this, a);
	}

	public String getAttribute(int id)
	{
		Object v = getDAttrValueOrNull(id);
		// Non-string values, which setDAttr accepts, read as null here.
		return v instanceof String ? (String) v : null;
	}

	/** The value, or null when the element has no such attribute. */
	public String getAttribute(String name)
	{
		name = key(name);
		DAttr a = find(DOM.attrId(name), name);
		return a != null && a.value instanceof String ? (String) a.value : null;
	}

	public void setAttribute(int id, String value)
	{
		setDAttr(id, value, true);
	}

	public void setAttribute(String name, String value)
	{
		name = key(name);
		setDAttr(DOM.attrId(name), name, value, true);
	}

	/** The attribute as a number, -1 when absent or not a number. */
	public int getAttributeAsInt(String name)
	{
		try {
			// " 12 " gives 12; an absent attribute throws NullPointerException and "12px" throws
			// NumberFormatException, and both are caught.
			return Integer.parseInt(getAttribute(name).trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public boolean hasAttribute(String name)
	{
		name = key(name);
		return find(DOM.attrId(name), name) != null;
	}


	public String getNodeName() { return tagName; }
	public String getTagName() { return tagName; }
	public short getNodeType() { return ELEMENT_NODE; }
	public boolean hasAttributes() { return attrs != null; }
	public NodeList getElementsByTagName(String name) { return elementsByTagName(name); }

	public void removeAttribute(String name) { throw ns(); }
	public Attr getAttributeNode(String name) { throw ns(); }
	public Attr setAttributeNode(Attr a) { throw ns(); }
	public Attr removeAttributeNode(Attr a) { throw ns(); }
	public String getAttributeNS(String ns, String name) { throw ns(); }
	public void setAttributeNS(String ns, String q, String v) { throw ns(); }
	public void removeAttributeNS(String ns, String name) { throw ns(); }
	public Attr getAttributeNodeNS(String ns, String name) { throw ns(); }
	public Attr setAttributeNodeNS(Attr a) { throw ns(); }
	public NodeList getElementsByTagNameNS(String ns, String name) { throw ns(); }
	public boolean hasAttributeNS(String ns, String name) { throw ns(); }
	public TypeInfo getSchemaTypeInfo() { throw ns(); }
	public void setIdAttribute(String name, boolean isId) { throw ns(); }
	public void setIdAttributeNS(String ns, String name, boolean isId) { throw ns(); }
	public void setIdAttributeNode(Attr a, boolean isId) { throw ns(); }
}

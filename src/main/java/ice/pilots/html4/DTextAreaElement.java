package ice.pilots.html4;

/** A textarea: its value starts as its text. */
public class DTextAreaElement extends DElement
{
	private String value;

	DTextAreaElement(DDocument doc, int tagId, String tagName)
	{
		super(doc, tagId, tagName);
	}

	public String getName() { return getAttribute("name"); }
	public String getValue() { return value != null ? value : getTextContent(); }
	public void setValue(String v)
	{
		value = v;
		if (painter != null)
			painter.onElementAttrChange(this, null);
	}

	public boolean getReadOnly() { return hasAttribute("readonly"); }

	/** Sends the select event for the selected range. */
	public void dispatchSelection(int start, int end)
	{
		doc.processEvent(17, this);
	}

	/** Sends the change event. */
	public void dispatchChange()
	{
		doc.processEvent(18, this);
	}
}

/*
 * An option whose selected state follows its selected attribute until setSelected stores a value
 * of its own; setText replaces every child with one text node.
 */
package ice.pilots.html4;

/** An option: selected starts from its attribute. */
public class DOptionElement extends DElement
{
	private Boolean selected;

	DOptionElement(DDocument doc, int tagId, String tagName)
	{
		super(doc, tagId, tagName);
	}

	public boolean getSelected() { return selected != null ? selected : hasAttribute("selected"); }
	public void setSelected(boolean s) { selected = s; }
	public void setValue(String v) { setAttribute("value", v); }

	public void setText(String text)
	{
		while (first != null)
			removeChild(first);
		appendChild(doc.createDText(text));
	}
}

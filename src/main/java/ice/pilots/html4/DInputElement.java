/*
 * Holds an input's live value and checked state, which shadow the value and checked attributes
 * once set; until then the attributes answer.
 */
package ice.pilots.html4;

/** An input: its value and checked state start from its attributes. */
public class DInputElement extends DElement
{
	private String value;
	private Boolean checked;

	DInputElement(DDocument doc, int tagId, String tagName)
	{
		super(doc, tagId, tagName);
	}

	public String getName() { return getAttribute("name"); }

	public String getType()
	{
		String t = getAttribute("type");
		// No type attribute means "text"; any other type is lowercased.
		return t == null ? "text" : t.toLowerCase();
	}

	public String getValue() { return value != null ? value : getAttribute("value"); }
	public void setValue(String v) { value = v; }
	public boolean getChecked() { return checked != null ? checked : hasAttribute("checked"); }
	public void setChecked(boolean c) { checked = c; }
}

/*
 * A select element that looks up its option elements by tag name on every call, so length and item
 * reflect the current options.
 */
package ice.pilots.html4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** A select: its options. */
public class DSelectElement extends DElement
{
	DSelectElement(DDocument doc, int tagId, String tagName)
	{
		super(doc, tagId, tagName);
	}

	public String getName() { return getAttribute("name"); }

	private NodeList options() { return getElementsByTagName("option"); }

	public int getLength() { return options().getLength(); }

	public Node item(int index) { return options().item(index); }
}

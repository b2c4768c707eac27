/*
 * A text node whose value and text content are its stored string; setting the value tells the
 * document through mutate.
 */
package ice.pilots.html4;

/** A text node. */
public class DText extends DNode
{
	String data;

	DText(DDocument doc, String data)
	{
		super(doc, 0);
		this.data = data;
	}

	public String getNodeName() { return "#text"; }
	public short getNodeType() { return TEXT_NODE; }
	public String getNodeValue() { return data; }
	public String getTextContent() { return data; }

	public void setNodeValue(String value)
	{
		data = value;
		doc.mutate();
	}
}

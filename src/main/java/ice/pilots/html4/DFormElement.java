/*
 * Form element made by DDocument.make; adds nothing to DElement.
 */
package ice.pilots.html4;

/** A form element. */
public class DFormElement extends DElement
{
	DFormElement(DDocument doc, int tagId, String tagName)
	{
		super(doc, tagId, tagName);
	}
}

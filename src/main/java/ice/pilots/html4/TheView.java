/*
 * A view that holds one document and returns it as its DocumentView.
 */
package ice.pilots.html4;

import org.w3c.dom.views.AbstractView;
import org.w3c.dom.views.DocumentView;

/** The view of a document. */
public class TheView implements AbstractView
{
	private final DDocument doc;

	TheView(DDocument doc)
	{
		this.doc = doc;
	}

	public DocumentView getDocument()
	{
		return doc;
	}
}

package ice.pilots.html4;

/** Makes the document panes of one kind of view. */
public interface ComponentFactory
{
	DocPaneXml createDocPane();

	/** The media the view shows, such as "screen". */
	String getMedia();

	void dispose();
}

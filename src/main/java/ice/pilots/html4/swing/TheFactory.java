/*
 * Hands out a new DocView for each requested document pane and reports "screen" as its media type.
 * dispose has nothing to release.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.ComponentFactory;
import ice.pilots.html4.DocPaneXml;

/** Makes Swing document views. */
public class TheFactory implements ComponentFactory
{
    public DocPaneXml createDocPane()
    {
        return new DocView();
    }

    public String getMedia()
    {
        return "screen";
    }

    public void dispose()
    {
    }
}

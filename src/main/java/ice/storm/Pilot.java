/*
 * Base class for a content renderer that lives in one viewport of a StormBase.
 * StormBase.clearContent attaches it and calls init, createComponent and clear. renderContent then
 * calls parse and parsingDone, and applySnapshot when loading from history. The helpers pass
 * requests back to the storm and read the viewport's id and properties, so they need the pilot to
 * be attached. The window hooks are defaults that report no value, not handled and no result.
 */
package ice.storm;

import java.awt.Component;
import java.io.IOException;

/** Shows one kind of content in a viewport of a storm. */
public abstract class Pilot
{
    private StormBase storm;
    private Viewport viewport;
    private String baseUrl;

    /**
     * Called once by StormBase, before init, so the other methods can reach the storm and
     * viewport.
     */
    void attach(StormBase storm, Viewport viewport)
    {
        this.storm = storm;
        this.viewport = viewport;
    }

    public void init(String pilotName)
    {
    }

    /**
     * Clears both links. After that, firePropertyChange does nothing, and the helpers that use the
     * storm or viewport cannot be used.
     */
    public void dispose()
    {
        storm = null;
        viewport = null;
    }

    public abstract Component createComponent();

    public abstract void clear(String mimeType);

    public abstract void parse(ContentLoader loader) throws IOException;

    public abstract void parsingDone();

    public abstract void applySnapshot(Object snapshot);

    protected abstract void setZoom(int percent);

    public StormBase getStorm()
    {
        return storm;
    }

    public Viewport getPilotViewport()
    {
        return viewport;
    }

    public String getViewportId()
    {
        return viewport.getId();
    }

    public Object getViewportProperty(String name)
    {
        return viewport.getProperty(name);
    }

    public void firePropertyChange(String name, Object oldValue, Object newValue)
    {
        // The event's source is this pilot. StormBase passes it to its PropertyChangeListeners,
        // and nothing is sent after dispose.
        if (storm != null) storm.firePilotEvent(this, name, oldValue, newValue);
    }

    public void setBaseUrl(String url)
    {
        baseUrl = url;
    }

    public String getBaseUrl()
    {
        return baseUrl;
    }

    public UrlMaster getUrlMaster()
    {
        return storm.getUrlMaster();
    }

    public void clearContent(String mimeType, String viewportId)
    {
        storm.clearContent(mimeType, viewportId);
    }

    public void renderContent(ContentLoader loader, String viewportId)
    {
        storm.renderContent(loader, viewportId);
    }

    /** Shows the frames in this pilot's viewport in place of its page. */
    public boolean configureViewport(Viewport frames)
    {
        // The frames replace the page, and any nested viewports are registered with the storm. The
        // return value is always true here.
        storm.showFrames(viewport, frames);
        return true;
    }

    public Object getDynamicValueOnWindow(DynamicObject window, String name, DynEnv env)
    {
        return null;
    }

    /** @return 0 when the name is not the pilot's, else handled */
    public int setDynamicValueOnWindow(DynamicObject window, String name, Object value, DynEnv env)
    {
        return 0;
    }

    public Object execDynamicMethodOnWindow(DynamicObject window, String name, Object[] args, DynEnv env)
    {
        return null;
    }
}

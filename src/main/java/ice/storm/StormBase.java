/*
 * Hosts the viewports, keyed by their id, along with a pilot for each and the scripters keyed by
 * lowercase language. Content loads through renderContent, which always runs on the AWT event
 * thread. It clears the viewport, which creates its pilot the first time, and then drives parsing.
 * Frames are nested viewports, and showFrames keeps the registry in step as they are added and
 * removed. The zoom level is stored so that pilots created later start at it.
 */
package ice.storm;

import ice.debug.Debug;
import ice.pilots.html4.ThePilot;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.Hashtable;

/** The host: keeps the viewports, their pilots and scripters, and loads content into them. */
public class StormBase
{
    private final Hashtable<String, Viewport> viewports = new Hashtable<>();
    private final Hashtable<String, Scripter> scripters = new Hashtable<>();
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    private final UrlMaster urlMaster = new UrlMaster();
    private int zoom = 100;

    public UrlMaster getUrlMaster()
    {
        return urlMaster;
    }

    public void setScripter(String lang, Scripter scripter)
    {
        // Languages are stored lowercased, so "ECMAScript" and "ecmascript" name the same
        // scripter. lang must not be null.
        scripters.put(lang.toLowerCase(), scripter);
    }

    public Scripter getScripter(String lang)
    {
        return scripters.get(lang.toLowerCase());
    }

    /** The scripter for a javascript: or ecmascript: location, else null. */
    public Scripter getScripterForCodeLocation(String code)
    {
        String p = urlMaster.getProtocol(code);
        if (p != null && (p.equalsIgnoreCase("javascript") || p.equalsIgnoreCase("ecmascript")))
            return getScripter("ECMAScript");
        return null;
    }

    public void addViewport(Viewport v)
    {
        viewports.put(v.getId(), v);
    }

    /** The viewport (a frame) of that name, or null. */
    public Viewport findViewport(String name)
    {
        // A linear search by frame name, not by id. If names repeat, whichever the Hashtable
        // yields first wins.
        for (Viewport v : viewports.values()) {
            if (name.equals(v.getName())) return v;
        }
        return null;
    }

    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        listeners.addPropertyChangeListener(l);
    }

    void firePilotEvent(Pilot pilot, String name, Object oldValue, Object newValue)
    {
        listeners.firePropertyChange(new PropertyChangeEvent(pilot, name, oldValue, newValue));
    }

    public void setZoom(int percent)
    {
        // Stored for pilots that clearContent creates later. Existing pilots are updated now.
        zoom = percent;
        for (Viewport v : viewports.values()) {
            if (v.getPilot() != null) v.getPilot().setZoom(percent);
        }
    }

    /** Loads the loader's content into the viewport, on the event thread. */
    public void renderContent(final ContentLoader loader, final String viewportId)
    {
        // invokeAndWait blocks the caller until the whole load has run on the event thread.
        // Failures are only logged.
        if (!EventQueue.isDispatchThread()) {
            try {
                EventQueue.invokeAndWait(() -> renderContent(loader, viewportId));
            } catch (Exception e) {
                if (Debug.ex) Debug.ex(e);
            }
            return;
        }
        // Reading the content type here opens the loader's connection.
        Pilot pilot = clearContent(loader.getContentType(), viewportId);
        pilot.setBaseUrl(loader.getLocation());
        try {
            pilot.parse(loader);
        } catch (IOException e) {
            if (Debug.ex) Debug.ex(e);
        }
        // parsingDone runs even when parse threw, so the pilot can finish with partial content. A
        // history snapshot is applied only after that.
        pilot.parsingDone();
        if (loader.isFromHistory()) pilot.applySnapshot(loader.getHistoryData());
    }

    /** Empties the viewport's page, creating its pilot the first time. */
    public Pilot clearContent(String mimeType, String viewportId)
    {
        // viewportId must be registered, because an unknown id gives a null viewport.
        Viewport v = viewports.get(viewportId);
        Pilot pilot = v.getPilot();
        if (pilot == null) {
            pilot = new ThePilot();
            pilot.attach(this, v);
            pilot.init("swing");
            if (zoom != 100) pilot.setZoom(zoom);
            // The order matters. The pilot needs storm and viewport before init, and must be
            // initialized before createComponent.
            v.setPilot(pilot, pilot.createComponent());
        } else {
            // Reusing the pilot removes any frames it had shown and puts its page back.
            showFrames(v, null);
        }
        pilot.clear(mimeType);
        return pilot;
    }

    /** Shows frames in v, or its pilot's page when frames is null; the old frames go. */
    void showFrames(Viewport v, Viewport frames)
    {
        // Old frames are disposed and unregistered before the viewport removes them from its
        // children, because dropFrames finds them by walking those children.
        dropFrames(v);
        v.show(frames);
        if (frames != null) addFrames(frames);
    }

    private void addFrames(Container c)
    {
        for (Component child : c.getComponents()) {
            if (child instanceof Viewport) addViewport((Viewport) child);
            // A Viewport is also a Container, so frames nested inside frames get registered too.
            if (child instanceof Container) addFrames((Container) child);
        }
    }

    private void dropFrames(Container c)
    {
        for (Component child : c.getComponents()) {
            if (child instanceof Viewport) {
                Viewport f = (Viewport) child;
                // The nested viewport's pilot is disposed before the viewport leaves the registry.
                if (f.getPilot() != null) f.getPilot().dispose();
                viewports.remove(f.getId());
            }
            if (child instanceof Container) dropFrames((Container) child);
        }
    }
}

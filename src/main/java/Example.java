/*
 * Opens a window that shows the page at the URL in args[0]. A StormBase with a Rhino scripter for
 * ECMAScript renders into one Viewport placed in a JFrame, and a listener copies that viewport's
 * title changes to the frame.
 */
import ice.storm.Pilot;
import ice.storm.StormBase;
import ice.storm.Viewport;

import javax.swing.JFrame;

import scripting.RhinoScripter;

/** Shows the page at the URL given on the command line in a window titled from the page. */
public class Example
{
    public static void main(String[] args)
    {
        StormBase storm = new StormBase();
        storm.setScripter("ECMAScript", new RhinoScripter());
        Viewport viewport = new Viewport();
        storm.addViewport(viewport);
        JFrame frame = new JFrame();
        // Registered before rendering starts so the first title is caught; titles from pilots in
        // other viewports are ignored.
        storm.addPropertyChangeListener(e -> {
            if (e.getPropertyName().equals("title") && ((Pilot) e.getSource()).getPilotViewport() == viewport)
                frame.setTitle((String) e.getNewValue());
        });
        frame.add(viewport);
        frame.setSize(800, 600);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
        storm.renderContent(storm.getUrlMaster().createLoader(args[0]), viewport.getId());
    }
}

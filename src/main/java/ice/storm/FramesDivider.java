/*
 * Lets the user drag a frameset divider. The Frameset's addCell sets frameset and index, and the
 * mouse handlers do nothing before that. A press records a position in frameset coordinates, and
 * each drag asks the frameset to move the border by the distance since that position. The
 * thickness is read by the frameset when it lays out its cells.
 */
package ice.storm;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Drags the border between two cells of a frameset. */
public class FramesDivider extends MouseAdapter
{
    final Component comp;
    int thickness = 5;
    Viewport.Frameset frameset;
    int index;
    private int start;

    public FramesDivider(Component comp)
    {
        this.comp = comp;
    }

    /** frameborder 0 or no hides the divider; border sets its thickness. */
    public void setProperty(String name, String value)
    {
        try {
            if (name.equals("frameborder")) {
                // A frameborder value other than 0 or no leaves the thickness unchanged, and it
                // never restores a thickness that was hidden.
                if (value.equals("0") || value.equalsIgnoreCase("no")) thickness = 0;
            } else if (name.equals("border")) {
                // A negative border becomes 0. A value that is not a number is ignored, so the
                // thickness keeps its old value.
                thickness = Math.max(0, Integer.parseInt(value.trim()));
            }
        } catch (NumberFormatException e) {
        }
    }

    private int pos(MouseEvent e)
    {
        // The divider's own offset is added because the divider moves during a drag. Raw event
        // coordinates would shift under the pointer.
        return frameset.horizontal ? e.getX() + comp.getX() : e.getY() + comp.getY();
    }

    public void mouseEntered(MouseEvent e)
    {
        if (frameset != null)
            comp.setCursor(Cursor.getPredefinedCursor(frameset.horizontal ? Cursor.E_RESIZE_CURSOR : Cursor.N_RESIZE_CURSOR));
    }

    public void mousePressed(MouseEvent e)
    {
        if (frameset != null) start = pos(e);
    }

    public void mouseDragged(MouseEvent e)
    {
        // start moves by the distance the frameset actually allowed, not by the distance asked
        // for. Once a drag hits a limit, the pointer has to come back before the border moves
        // again.
        if (frameset != null) start += frameset.drag(index, pos(e) - start);
    }
}

/*
 * Shows a CSS layout inside a Swing scroll pane and turns user input into DOM events on the
 * layout's elements. init must run first, because it builds the scroll pane that every pane method
 * reads; bind then links the pilot and layout, and the layout calls back through its docPane
 * field. Mouse events on the view go straight to the element under the pointer. Key and focus
 * events from embedded controls come through onComponentEvent, and the view's own focus changes go
 * to the body. The over, anchor and keyPrevented fields carry state from one event to the next.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.CSSLayout;
import ice.pilots.html4.DDocument;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.DTextAreaElement;
import ice.pilots.html4.DocPaneXml;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;
import ice.pilots.html4.ThePilot;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import org.w3c.dom.events.EventListener;

/** Paints a layout in a scroll pane and turns mouse and control events into DOM events. */
public class DocView extends JComponent implements DocPaneXml, MouseListener, MouseMotionListener, KeyListener,
        FocusListener
{
    /**
     * Set by bind. Until then the mouse handlers must not run, since they read layout and pilot
     * without a check.
     */
    private ThePilot pilot;
    private CSSLayout layout;
    private JScrollPane scroll;
    /**
     * The element last reported under the pointer. mouseMoved compares against it so that it fires
     * only when the element changes.
     */
    private DElement over;
    /**
     * The text offset of the last mouse press, or -1 before any press. mouseDragged selects from
     * here to the pointer.
     */
    private int anchor = -1;
    /**
     * Whether the DOM event for the last KEY_PRESSED was prevented. It is checked to drop the
     * KEY_TYPED event that follows the press.
     */
    private boolean keyPrevented;

    /**
     * A scrolling value of 1 forces the vertical bar. A value of 2 hides both bars. Any other
     * value shows each bar only when needed.
     */
    public void init(int scrolling)
    {
        scroll = new JScrollPane(this,
                scrolling == 1 ? JScrollPane.VERTICAL_SCROLLBAR_ALWAYS : scrolling == 2
                        ? JScrollPane.VERTICAL_SCROLLBAR_NEVER : JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                scrolling == 2 ? JScrollPane.HORIZONTAL_SCROLLBAR_NEVER : JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll.getViewport().setBackground(Color.white);
        // A resized viewport can invalidate the layout's line breaks, so the layout is rebuilt
        // here instead of at the next paint.
        scroll.getViewport().addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e)
            {
                if (layout != null && !layout.isLayoutValid()) layout.validateLayout();
            }
        });
        // With no layout manager, added controls keep the bounds set on them and are not
        // rearranged by Swing.
        setLayout(null);
        setBackground(Color.white);
        setOpaque(true);
        addMouseListener(this);
        addMouseMotionListener(this);
        addFocusListener(this);
        // The default unit increment is small, so each wheel or arrow step would move only a few
        // pixels.
        scroll.getVerticalScrollBar().setUnitIncrement(16);
    }

    public void bind(ThePilot pilot, CSSLayout layout)
    {
        this.pilot = pilot;
        this.layout = layout;
        // Gives the layout a way back to the pane, for sizes, scrolling and cursors.
        layout.docPane = this;
    }

    /**
     * Callers must add the scroll pane to their UI, not the view itself, because the view lives
     * inside the pane's viewport.
     */
    public Component getPaneComponent()
    {
        return scroll;
    }

    public ObjectPainter createObjectPainter(DElement element)
    {
        return element instanceof DTextAreaElement ? new FormTextArea(this, element) : null;
    }

    /**
     * This is the visible width of the viewport, not the document width. It is 0 until the pane
     * has been laid out.
     */
    public int getPaneWidth()
    {
        return scroll.getViewport().getExtentSize().width;
    }

    public int getPaneHeight()
    {
        return scroll.getViewport().getExtentSize().height;
    }

    public void setScrollPosition(int x, int y)
    {
        JViewport vp = scroll.getViewport();
        // The view is resized to the layout's current size first, so the clamp below uses the real
        // document bounds. Example: with a height of 1000, an extent of 400 and y=900, the y is
        // clamped to min(900, 600) = 600. A document shorter than the viewport gives max(0,
        // negative) = 0.
        setSize(getPreferredSize());
        Dimension extent = vp.getExtentSize();
        vp.setViewPosition(new Point(Math.max(0, Math.min(x, getWidth() - extent.width)),
                Math.max(0, Math.min(y, getHeight() - extent.height))));
    }

    public int getScrollX()
    {
        return scroll.getViewport().getViewPosition().x;
    }

    public int getScrollY()
    {
        return scroll.getViewport().getViewPosition().y;
    }

    public void updateScrollbars(boolean rtl)
    {
        // Right-to-left orientation moves the vertical bar to the left side. revalidate makes the
        // scroll pane lay itself out again.
        scroll.setComponentOrientation(rtl ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
        scroll.revalidate();
    }

    public void setCursor(int cursorType)
    {
        setCursor(Cursor.getPredefinedCursor(cursorType));
    }

    public Component createFramesDividerComponent()
    {
        JPanel divider = new JPanel();
        divider.setBackground(Color.lightGray);
        return divider;
    }

    public Dimension getPreferredSize()
    {
        // The scroll pane sizes its scrollbars from this value. Before bind, an empty size leaves
        // nothing to scroll.
        return layout == null ? new Dimension() : new Dimension(layout.getWidth(), layout.getHeight());
    }

    protected void paintComponent(Graphics g)
    {
        Rectangle clip = g.getClipBounds();
        g.setColor(getBackground());
        // The view is opaque, so it must cover the whole clip before the layout paints only what
        // falls inside it.
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        if (layout != null) layout.paint(g, clip);
    }

    /** Sends a DOM event of that type to the element, with the AWT event behind it. */
    private DOMEvent fire(int type, DElement target, AWTEvent ev, EventListener defaultAction)
    {
        // Returns null without firing when the target is null, such as when the pointer is over no
        // element. Callers that read the result must allow for that.
        if (target == null) return null;
        DDocument doc = pilot.getDDocument();
        DOMEvent e = doc.createDOMEvent(type, target);
        e.systemEvent = ev;
        // The default listener runs as part of processEvent, so a control can do its default
        // action in step with DOM dispatch.
        e.defaultListener = defaultAction;
        doc.processEvent(e);
        return e;
    }

    private DElement at(MouseEvent e)
    {
        // The view is the scrolled component itself, so mouse coordinates are already document
        // coordinates.
        return layout.getElementAt(e.getX(), e.getY());
    }

    public void mousePressed(MouseEvent e)
    {
        // Taking focus here makes focusGained fire, and forward then sends that focus event to the
        // body.
        requestFocusInWindow();
        anchor = layout.getTextOffsetAt(e.getX(), e.getY());
        // A press clears any old selection before dragging starts a new one from the anchor.
        layout.select(0, 0);
        fire(3, at(e), e, null);
    }

    public void mouseReleased(MouseEvent e)
    {
        fire(4, at(e), e, null);
    }

    public void mouseClicked(MouseEvent e)
    {
        fire(1, at(e), e, null);
    }

    public void mouseMoved(MouseEvent e)
    {
        DElement el = at(e);
        // Events fire only when the element under the pointer changes, not on every pixel. A
        // cursor of -1 or below from the layout falls back to the default cursor.
        if (el != over) {
            fire(7, over, e, null);
            over = el;
            fire(5, el, e, null);
            int cursor = layout.getCursor(el);
            setCursor(cursor >= 0 ? cursor : Cursor.DEFAULT_CURSOR);
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        int offset = layout.getTextOffsetAt(e.getX(), e.getY());
        // Selection is skipped when either offset is negative, such as a drag that began or moved
        // off the text.
        if (anchor >= 0 && offset >= 0) layout.select(anchor, offset);
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
        // over is cleared so that the next move back into the view counts as a change and fires
        // again for the element it lands on.
        fire(7, over, e, null);
        over = null;
    }

    /** Adds a control to the view; it holds the focus, and its key and focus events go on to the text inside. */
    void checkAwtTree(ObjectBox box, Component comp)
    {
        // The parent check adds each control and its listeners once, even when the same control is
        // passed again.
        if (comp.getParent() != this) {
            add(comp);
            comp.addKeyListener(this);
            comp.addFocusListener(this);
        }
    }

    private void forward(AWTEvent e)
    {
        // Only focus events arrive with the view as their source, because key listeners are added
        // to the controls and not to the view.
        if (e.getSource() == this) { // the view's own focus and blur go to the body
            fire(e.getID() == FocusEvent.FOCUS_GAINED ? 21 : 22, pilot.getDDocument().getDBody(), e, null);
            return;
        }
        // Each registered control must be a JScrollPane, because the source is cast to one. The
        // event is retargeted to the component inside, and only a MyTextArea receives it.
        Component text = ((JScrollPane) e.getSource()).getViewport().getView();
        e.setSource(text);
        if (text instanceof MyTextArea) ((MyTextArea) text).processEvent(e);
    }

    public void keyTyped(KeyEvent e)
    {
        forward(e);
    }

    public void keyPressed(KeyEvent e)
    {
        forward(e);
    }

    public void keyReleased(KeyEvent e)
    {
        forward(e);
    }

    public void focusGained(FocusEvent e)
    {
        forward(e);
    }

    public void focusLost(FocusEvent e)
    {
        forward(e);
    }

    /**
     * Sends a control's key events as DOM key events, the control doing the default, and its focus
     * events as focus and blur; Tab moves the focus to the next control. nextMov is the control
     * that keeps the arrow keys. @return whether the control should still process the event
     */
    boolean onComponentEvent(Component comp, AWTEvent ev, Component nextMov)
    {
        // Walks up from the component to the ObjectPainter that owns it. Events from components
        // outside any painter, or from a painter with no box, are left to Swing by returning true.
        Component c = comp;
        while (c != null && !(c instanceof ObjectPainter)) c = c.getParent();
        if (c == null || ((ObjectPainter) c).getBox() == null) return true;
        DElement el = ((ObjectPainter) c).getBox().getElement();
        int id = ev.getID();
        // A press inside a control moves the focus to its painter, so the focus events that follow
        // are reported for its element.
        if (id == MouseEvent.MOUSE_PRESSED) c.requestFocusInWindow();
        if (ev instanceof KeyEvent) {
            KeyEvent key = (KeyEvent) ev;
            // Every Tab event is consumed. Only the press moves the focus, so a typed or released
            // Tab does not move it a second time.
            if (key.getKeyCode() == KeyEvent.VK_TAB || key.getKeyChar() == '\t') {
                if (id == KeyEvent.KEY_PRESSED) focusNext(c);
                return false;
            }
            // A prevented key press also suppresses its typed character. keyPrevented is updated
            // only on a press, so it holds until the next one.
            if (id == KeyEvent.KEY_TYPED && keyPrevented) return false;
            // Pressed, typed and released each map to their own DOM key type. Any other key id,
            // including KEY_RELEASED, takes the last branch.
            int type = id == KeyEvent.KEY_PRESSED ? 8 : id == KeyEvent.KEY_TYPED ? 9 : 10;
            DOMEvent e = fire(type, el, ev, comp instanceof EventListener ? (EventListener) comp : null);
            if (id == KeyEvent.KEY_PRESSED) keyPrevented = e.isPrevented();
            // A control that is an EventListener did its work as the default action during
            // dispatch, so Swing must not process the key again.
            return !(comp instanceof EventListener);
        }
        if (id == FocusEvent.FOCUS_GAINED || id == FocusEvent.FOCUS_LOST)
            fire(id == FocusEvent.FOCUS_GAINED ? 21 : 22, el, ev, null);
        return true;
    }

    private void focusNext(Component control)
    {
        java.util.Vector<Component> movables = new java.util.Vector<>();
        for (Component c : getComponents()) {
            if (c instanceof Movable) movables.addElement(c);
        }
        // Moves the focus to the next Movable control in child order, wrapping around. With three
        // controls, the last gives (2+1) % 3 = 0, the first. A control that is not in the list
        // gives -1+1 = 0, also the first.
        movables.get((movables.indexOf(control) + 1) % movables.size()).requestFocusInWindow();
    }
}

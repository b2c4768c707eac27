/*
 * A JTextArea that passes each AWT event to the document view first and only does its normal Swing
 * handling when the view allows it. Arrow key presses and releases are passed along with this
 * component as the movement target, and Tab is consumed. While focused it remembers the starting
 * text and fires the element's change event when focus is lost for good with different text. DOM
 * events arriving through handleEvent run their underlying AWT event through Swing's default
 * processing and are marked as handled.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DOMEvent;
import ice.pilots.html4.DTextAreaElement;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

class MyTextArea extends JTextArea implements EventListener
{
    private DocView docView;
    private DTextAreaElement text;
    /**
     * Text at the first focus gain, or null while focus is not held; compared on permanent focus
     * loss to decide whether a change happened.
     */
    private String startValue;

    MyTextArea(int wrows, int wcols, DocView docView, DTextAreaElement text)
    {
       super(wrows, wcols);
       this.docView=docView;
       this.text=text;
    }

    public boolean isFocusTraversable()
    {
        return false;
    }

    public boolean isManagingFocus()
    {
        return true;
    }

    protected void processEvent(AWTEvent ev)
    {
        MyTextArea nextMov=null;
        int evId = ev.getID();
        // Both press and release are checked, so each arrow key reaches the view twice with this
        // component as the movement target.
        if(evId==KeyEvent.KEY_PRESSED || evId==KeyEvent.KEY_RELEASED) {
            KeyEvent key=(KeyEvent)ev;
            int code=key.getKeyCode();
            switch(code) {
                case KeyEvent.VK_DOWN:
                case KeyEvent.VK_RIGHT:
                case KeyEvent.VK_UP:
                case KeyEvent.VK_LEFT:
                     nextMov=this;
                     break;
                case KeyEvent.VK_TAB:
                     // Consuming Tab here makes the text area's own key handling ignore it, so no
                     // tab character is inserted.
                     key.consume();
                     break;
            }
        }
        // Swing processing and the focus bookkeeping below only run when the view returns true;
        // otherwise the event is dropped here.
        if(docView.onComponentEvent(this, ev, nextMov)) {
            super.processEvent(ev);
            if(evId==FocusEvent.FOCUS_GAINED) {
                // The null check keeps the value from the first gain, so repeated gains before a
                // permanent loss do not reset the baseline.
                if(startValue==null)
                    startValue=getText();
            }
            else if(evId==FocusEvent.FOCUS_LOST) {
                FocusEvent focusEv=(FocusEvent)ev;
                // Temporary losses, such as focus moving to a popup or another window, keep
                // startValue so the change fires only once on permanent loss.
                if(!focusEv.isTemporary()) {
                    if(!getText().equals(startValue)) {
                         text.dispatchChange();
                    }
                    startValue=null;
                }
            }
        }
    }

    public void handleEvent(Event evt)
    {
        DOMEvent dEv=(DOMEvent)evt;
        AWTEvent awtEv=(AWTEvent)dEv.getSystemEvent();
        // Calling the superclass directly skips this class's processEvent, so the event is not
        // sent back to the view a second time.
        super.processEvent(awtEv);
        dEv.setDefaultDone();
    }

}

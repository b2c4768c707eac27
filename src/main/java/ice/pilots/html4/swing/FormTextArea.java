/*
 * Wraps a multi-line text field in a scroll pane and keeps it in step with a text-area DOM
 * element. Every edit to the Swing document copies the whole text into the element's value.
 * Attribute changes on the element push its read-only flag and value back into the field. A
 * non-empty caret selection is reported to the element with its bounds in ascending order. The
 * document view places, sizes and shows the component through the painter methods, and the font
 * and colour setters are forwarded to the inner field.
 */
package ice.pilots.html4.swing;

import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DTextAreaElement;
import ice.pilots.html4.ObjectBox;
import ice.pilots.html4.ObjectPainter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FormTextArea extends JScrollPane implements ObjectPainter,
        DocumentListener, CaretListener, Movable
{
    private DocView docView;
    private DTextAreaElement text;
    private ObjectBox box;
    private JTextArea textArea;


    FormTextArea(DocView docView, DElement element)
    {
       this.docView=docView;
       text = (DTextAreaElement) element;
       // A negative rows or cols value falls back to 3 rows or 20 columns, so a 3x20 field is the
       // smallest default shape the layout ever sees.
       int wrows=element.getAttributeAsInt("rows");
       int wcols=element.getAttributeAsInt("cols");
       if(wrows<0) wrows=3;
       if(wcols<0) wcols=20;
       textArea = new MyTextArea(wrows, wcols, docView, text);
       setViewportView(textArea);
       // The initial value is copied in before the document listener is registered, so this first
       // setText does not write the same text straight back into the element.
       checkAttributes();
       // Starts at the top, so a long initial value shows its first lines rather than its end.
       textArea.setCaretPosition(0);
       textArea.getDocument().addDocumentListener(this);
       textArea.addCaretListener(this);
       setOpaque(true);
    }

    private void checkAttributes()
    {
        textArea.setEditable(!text.getReadOnly());
        String value = text.getValue();
        // The comparison matters once the listener is attached, since setText fires remove and
        // insert events that call setValue again; skipping identical text avoids that round trip.
        if(value!=null && !value.equals(textArea.getText()))
             textArea.setText(value);
    }

    public void insertUpdate(DocumentEvent ev)
    {
        // The full text is copied on each event rather than just the inserted or removed range, so
        // the element value always mirrors the field exactly.
        text.setValue(textArea.getText());
    }

    public void removeUpdate(DocumentEvent ev)
    {
        text.setValue(textArea.getText());
    }

    public void changedUpdate(DocumentEvent ev)
    {
        text.setValue(textArea.getText());
    }


    public void onElementAttrChange(DElement elem, DAttr attr)
    {
        checkAttributes();
    }


    public void caretUpdate(CaretEvent e)
    {
        int dot = e.getDot();
        int mark = e.getMark();
        // An empty selection (dot equal to mark) is not dispatched; for dot 7 and mark 3 the
        // element receives min 3 and max 7.
        if(dot!=mark) {
            int min,max;
            if(dot<mark) {  min=dot;  max=mark;  }
            else {  max=dot;  min=mark;  }
            text.dispatchSelection(min, max);
        }
    }

    public void setFont(Font font)
    {
        super.setFont(font);
        // The null check covers calls made from the JScrollPane constructor while it installs
        // look-and-feel defaults, before textArea has been assigned.
        if(textArea!=null)
            textArea.setFont(font);
    }

    public void setBackground(Color color)
    {
        super.setBackground(color);
        if(textArea!=null)
            textArea.setBackground(color);
    }

    public void setForeground(Color color)
    {
        super.setForeground(color);
        if(textArea!=null)
            textArea.setForeground(color);
    }

    /**
     * Nothing is drawn here; the component is a real child in the AWT tree and paints itself.
     */
    public void draw(Graphics g)
    {
    }

    public void syncDom(int dx, int dy, boolean domVisible)
    {
         // The offsets from the document view become this component's location in its parent, and
         // domVisible decides whether it shows.
         setLocation(dx,dy);
         setVisible(domVisible);
    }

    public void dispose()
    {
        Container parent=getParent();
        // Detaching from the parent is all that is done; the listeners on the inner field stay
        // registered.
        if(parent!=null) parent.remove(this);
    }

    public void setBox(ObjectBox box)
    {
        this.box=box;
        // The box is stored before checkAwtTree is called, so getBox already returns it during
        // that call.
        docView.checkAwtTree(box, this);
    }

    public ObjectBox getBox()
    {
        return box;
    }


    public int getPrefWidth()
    {
        // Both preferred sizes come from the scroll pane, which derives them from the rows and
        // columns given to the inner field.
        return getPreferredSize().width;
    }

    public int getPrefHeight()
    {
        return getPreferredSize().height;
    }

    public void setPainterSize(int wdt, int hgt)
    {
        setSize(wdt, hgt);
    }

    /**
     * Disabling focus traversal keys lets Tab arrive as ordinary key events instead of moving
     * focus away.
     */
    public boolean getFocusTraversalKeysEnabled()
    {
        return false;
    }

    public boolean isFocusable()
    {
        return true;
    }

    public boolean isFocusTraversable()
    {
        return false;
    }

    public boolean isManagingFocus()
    {
        return true;
    }

}

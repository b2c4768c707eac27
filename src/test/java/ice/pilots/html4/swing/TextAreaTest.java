/*
 * Tests the text area form control by sending focus and key events straight to its listeners. It
 * checks :focus styling, typed text reaching the DOM value, the order of keydown, select, change
 * and focus events, keydown preventDefault, the value flowing back from the DOM to the control,
 * and readonly fields.
 */
package ice.pilots.html4.swing;

import static org.junit.Assert.*;

import ice.pilots.html4.DTextAreaElement;
import ice.pilots.html4.ThePilot;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class TextAreaTest
{
	ThePilot pilot;
	/**
	 * Collects DOM event types in the order they fire; area adds listeners that append to it.
	 */
	Vector<String> seen = new Vector<>();

	/**
	 * Each call makes its own storm and viewport for a new temporary page, sets pilot, and returns
	 * the first component of the document view, which the test expects to be the text area
	 * control.
	 */
	FormTextArea area(String attrs) throws Exception
	{
		File f = File.createTempFile("area", ".html");
		Files.writeString(f.toPath(), "<style>textarea:focus { color: red }</style><textarea " + attrs + ">hello</textarea>");
		StormBase storm = new StormBase();
		Viewport v = new Viewport();
		storm.addViewport(v);
		storm.renderContent(storm.getUrlMaster().createLoader(f.toURI().toString()), v.getId());
		pilot = (ThePilot) v.getPilot();
		for (String type : new String[] {"keydown", "select", "change", "focus"})
			pilot.addPersistentDOMEventListener(type, e -> seen.add(e.getType()), false);
		FormTextArea control = (FormTextArea) ((DocView) pilot.getDocPane()).getComponent(0);
		// Both tests pass rows=4, so the inner text area has to report 4 rows.
		assertEquals(4, ((MyTextArea) control.getViewport().getView()).getRows());
		return control;
	}

	DTextAreaElement element()
	{
		return (DTextAreaElement) pilot.getDocument().getElementsByTagName("textarea").item(0);
	}

	String value()
	{
		return element().getValue();
	}

	/** Key events reach the control, which holds the focus. */
	static void type(FormTextArea a, char c) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			// Each character goes to the first key listener as a key press and then a key typed
			// event, which is what makes a keydown event.
			a.getKeyListeners()[0].keyPressed(new KeyEvent(a, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_X, c));
			a.getKeyListeners()[0].keyTyped(new KeyEvent(a, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		});
	}

	@Test public void typingSelectingAndLeaving() throws Exception
	{
		FormTextArea a = area("rows=4 cols=30");
		MyTextArea text = (MyTextArea) a.getViewport().getView();
		SwingUtilities.invokeAndWait(() -> a.getFocusListeners()[0].focusGained(new FocusEvent(a, FocusEvent.FOCUS_GAINED)));
		// The :focus rule turns the text red while the control has focus.
		assertEquals(Color.red, text.getForeground());
		type(a, 'x');
		// The caret starts at 0, so typing "x" gives "xhello".
		assertEquals("xhello", value());
		SwingUtilities.invokeAndWait(() -> text.select(1, 3));
		SwingUtilities.invokeAndWait(() -> a.getFocusListeners()[0].focusLost(new FocusEvent(a, FocusEvent.FOCUS_LOST)));
		// The change event comes last and fires only when focus is lost after an edit.
		assertEquals("[focus, keydown, select, change]", seen.toString());
		assertNotEquals(Color.red, text.getForeground());
		pilot.addPersistentDOMEventListener("keydown", e -> e.preventDefault(), false);
		type(a, 'y');
		// Calling preventDefault on keydown stops "y" from going in, so the value stays the same.
		assertEquals("xhello", value());
		SwingUtilities.invokeAndWait(() -> element().setValue("set"));
		// Setting the value on the DOM element updates the Swing text.
		assertEquals("set", text.getText());
		SwingUtilities.invokeAndWait(text::removeNotify);
	}

	@Test public void readOnlyRefusesTyping() throws Exception
	{
		FormTextArea a = area("rows=4 readonly");
		type(a, 'x');
		// A readonly field ignores the typed key, so the value stays "hello".
		assertEquals("hello", value());
	}
}

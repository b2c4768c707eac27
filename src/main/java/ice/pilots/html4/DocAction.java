package ice.pilots.html4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/** Work for a document, done later on the event thread unless the document was cleared since. */
abstract class DocAction implements ActionListener
{
	private final DDocument doc;
	private final int clearCount;

	DocAction(DDocument doc)
	{
		this.doc = doc;
		clearCount = doc.clearCount;
	}

	protected abstract void doit(DDocument doc);

	void postToEventThread(int delayMs)
	{
		Timer t = new Timer(Math.max(delayMs, 0), this);
		t.setRepeats(false);
		t.start();
	}

	public void actionPerformed(ActionEvent e)
	{
		if (doc.clearCount == clearCount)
			doit(doc);
	}
}

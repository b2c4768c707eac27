package ice.pilots.html4;

import ice.dombase.Nbrs;
import ice.storm.DynamicObject;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/** A DOM event; load, unload, focus and blur don't bubble. */
public class DOMEvent implements Event, DynamicObject
{
	final int typeId;
	final DNode target;
	DNode currentTarget;
	short phase;
	boolean prevented, stopped, defaultDone;
	/** The AWT event behind this one, null when none. */
	public Object systemEvent;
	/** Does the default in place of the pilot's default handler, when set. */
	public EventListener defaultListener;
	private final long time = System.currentTimeMillis();

	DOMEvent(int typeId, DNode target)
	{
		this.typeId = typeId;
		this.target = target;
	}

	public int getTypeId() { return typeId; }
	public Object getSystemEvent() { return systemEvent; }
	public void setDefaultDone() { defaultDone = true; }
	public String getType() { return Nbrs.EVENTS[typeId]; }
	public EventTarget getTarget() { return target; }
	public EventTarget getCurrentTarget() { return currentTarget; }
	public short getEventPhase() { return phase; }
	public boolean getCancelable() { return true; }
	public long getTimeStamp() { return time; }
	public void stopPropagation() { stopped = true; }
	public void preventDefault() { prevented = true; }
	public boolean isPrevented() { return prevented; }
	public void initEvent(String type, boolean bubbles, boolean cancelable) { throw DNode.ns(); }

	public boolean getBubbles()
	{
		return typeId != 13 && typeId != 14 && typeId != 21 && typeId != 22;
	}
}

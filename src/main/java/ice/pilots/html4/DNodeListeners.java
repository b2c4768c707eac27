package ice.pilots.html4;

import org.w3c.dom.events.EventListener;

/** Listener lists kept as arrays of (type, capture, listener) triples; a change makes a new array. */
class DNodeListeners
{
	static Object[] addEventListener(Object[] list, String type, boolean capture, EventListener l)
	{
		int n = list == null ? 0 : list.length;
		Object[] r = new Object[n + 3];
		if (n > 0)
			System.arraycopy(list, 0, r, 0, n);
		r[n] = type;
		r[n + 1] = capture;
		r[n + 2] = l;
		return r;
	}

	static Object[] removeEventListener(Object[] list, String type, boolean capture, EventListener l)
	{
		for (int i = 0; list != null && i < list.length; i += 3) {
			if (list[i].equals(type) && list[i + 1].equals(capture) && list[i + 2] == l) {
				Object[] r = new Object[list.length - 3];
				System.arraycopy(list, 0, r, 0, i);
				System.arraycopy(list, i + 3, r, i, r.length - i);
				return r;
			}
		}
		return list;
	}

	/** Calls the listeners of the event's type registered with that capture flag. */
	static void fire(Object[] list, DOMEvent ev, boolean capture)
	{
		for (int i = 0; list != null && i < list.length; i += 3)
			if (list[i].equals(ev.getType()) && list[i + 1].equals(capture))
				((EventListener) list[i + 2]).handleEvent(ev);
	}
}

package ice.pilots.html4;

import ice.storm.ContentLoader;
import ice.storm.Viewport;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/** The default action: a click inside an element with href loads its target. */
class DefaultActionHandler implements EventListener
{
	private final ThePilot pilot;

	DefaultActionHandler(ThePilot pilot)
	{
		this.pilot = pilot;
	}

	public void handleEvent(Event evt)
	{
		DOMEvent ev = (DOMEvent) evt;
		if (ev.typeId != 1)
			return;
		for (DNode n = ev.target; n != null; n = n.parent) {
			String href = n instanceof DElement ? ((DElement) n).getAttribute("href") : null;
			if (href != null) {
				ev.setDefaultDone();
				follow((DElement) n, href);
				return;
			}
		}
	}

	/** Loads href into the frame that target names, else into the pilot's viewport; runs a javascript: href. */
	private void follow(DElement link, String href)
	{
		DDocument doc = pilot.getDDocument();
		String url = doc.resolveUrl(href);
		if (url == null) {
			pilot.doScriptEval("ECMAScript", href.substring(href.indexOf(':') + 1), doc.getBaseUrl(), 0);
			return;
		}
		String target = link.getAttribute("target");
		Viewport frame = target == null ? null : pilot.getStorm().findViewport(target);
		ContentLoader loader = pilot.getUrlMaster().createLoader(url);
		loader.setReferer(doc.getBaseUrl());
		pilot.renderContent(loader, frame != null ? frame.getId() : pilot.getViewportId());
	}
}

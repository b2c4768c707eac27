package ice.pilots.html4;

/** A meta refresh: loads url into the pilot's viewport, or runs a javascript: url. */
class RefreshItem extends DocAction
{
	private final String url;

	RefreshItem(DDocument doc, String url, int delay)
	{
		super(doc);
		this.url = url;
	}

	protected void doit(DDocument doc)
	{
		ThePilot pilot = doc.pilot;
		if (doc.resolveUrl(url) == null)
			pilot.doScriptEval("ECMAScript", url.substring(url.indexOf(':') + 1), doc.getBaseUrl(), 0);
		else
			pilot.renderContent(pilot.getUrlMaster().createLoader(url), pilot.getViewportId());
	}
}

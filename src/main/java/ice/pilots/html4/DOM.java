/*
 * Maps tag and attribute names to their index in the TAGS and ATTRS arrays and makes documents;
 * one instance is kept per StormData.
 */
package ice.pilots.html4;

import ice.dombase.Nbrs;

import java.util.Hashtable;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

/** Creates the documents of a storm; maps tag, attribute and event names to their ids. */
public class DOM implements DOMImplementation, Nbrs
{
	private static final Hashtable<String, Integer> tags = table(TAGS), attrs = table(ATTRS);

	private static Hashtable<String, Integer> table(String[] names)
	{
		Hashtable<String, Integer> t = new Hashtable<>();
		// Starts at 1, so id 0 is left to mean an unknown name; a name listed twice keeps its
		// later index.
		for (int i = 1; i < names.length; i++)
			t.put(names[i], i);
		return t;
	}

	private static int id(Hashtable<String, Integer> t, String name)
	{
		Integer i = t.get(name);
		return i == null ? 0 : i;
	}

	static int tagId(String name)
	{
		return id(tags, name);
	}

	static int attrId(String name)
	{
		return id(attrs, name);
	}

	/** The id of the on* attribute that holds the handler of an event, 0 when none. */
	static int handlerAttrId(int eventId)
	{
		// For an event whose EVENTS name is click, this looks up onclick.
		return attrId("on" + EVENTS[eventId]);
	}

	public static DOM getInstance(StormData sdata)
	{
		// Locked on sdata so that concurrent first calls still share one DOM.
		synchronized (sdata) {
			if (sdata.dom == null)
				sdata.dom = new DOM();
			return sdata.dom;
		}
	}

	public DDocument createDDocument(ThePilot pilot, boolean html)
	{
		DDocument d = new DDocument(this, pilot);
		// html turns on lowercasing of tag and attribute names and the HTML rules of DOMBuilder.
		d.setHtmlMode(html);
		return d;
	}

	public boolean hasFeature(String feature, String version)
	{
		// The version is ignored.
		return "HTML".equalsIgnoreCase(feature) || "Events".equalsIgnoreCase(feature);
	}

	public DocumentType createDocumentType(String q, String p, String s) { throw DNode.ns(); }
	public Document createDocument(String ns, String q, DocumentType t) { throw DNode.ns(); }
	public Object getFeature(String feature, String version) { return null; }
}

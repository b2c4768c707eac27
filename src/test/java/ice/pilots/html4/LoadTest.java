/*
 * Serves a UTF-8 page from a local HttpServer and loads it twice. The test checks the stored
 * Content-Type, the location and title property events, the DOM it produces, decoded non-ASCII
 * text, and a cookie sent back on the second request. A file page whose meta tag declares UTF-8
 * must also decode correctly.
 */
package ice.pilots.html4;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class LoadTest
{
	@Test public void headersCookiesEventsAndDom() throws Exception
	{
		// Port 0 makes the system choose a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		Vector<String> cookies = new Vector<>();
		server.createContext("/", x -> {
			// Records the Cookie header of every request, or null when there is none.
			cookies.add(x.getRequestHeaders().getFirst("Cookie"));
			byte[] b = "<title>Served</title><p>One<p>Tw\u00f6".getBytes("UTF-8");
			x.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
			x.getResponseHeaders().add("Set-Cookie", "id=42; path=/");
			// The length sent is the length of the encoded bytes, not the number of characters,
			// because "ö" takes two bytes in UTF-8.
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		try {
			Pages pages = new Pages();
			Vector<String> events = new Vector<>();
			// Every property change is recorded as name=value, such as "title=Served".
			pages.storm.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
			ThePilot pilot = pages.load(url, 400);
			assertEquals("text/html; charset=UTF-8", pilot.getPageInfo("content-type"));
			assertTrue(events.contains("location=" + url));
			assertTrue(events.contains("title=Served"));
			Document d = pilot.getDocument();
			assertEquals("html", d.getDocumentElement().getNodeName());
			Node p = d.getElementsByTagName("p").item(1);
			assertEquals("Tw\u00f6", p.getFirstChild().getNodeValue());
			assertEquals("One", p.getPreviousSibling().getTextContent());
			pages.load(url, 400);
			// The first request carries no cookie, and the second sends back the id=42 cookie that
			// the server set.
			assertEquals("[null, id=42]", cookies.toString());
			pages.load(Pages.write("meta.html", "<meta http-equiv=Content-Type content='text/html; charset=UTF-8'>Gr\u00fc\u00dfe"), 400);
			// The laid-out text ends with a newline after the block.
			assertEquals("Gr\u00fc\u00dfe\n", pages.pilot().getCSSLayout().text.toString());
		} finally {
			server.stop(0);
		}
	}
}

/*
 * Checks UrlMaster against fixed expected strings: resolve joins a base URL and a reference, and
 * the split test packs protocol, host, port and path into one line so one assertEquals covers all
 * four getters.
 */
package ice.storm;

import static org.junit.Assert.*;
import org.junit.Test;

public class UrlMasterTest
{
    UrlMaster m=new UrlMaster();

    @Test public void resolve()
    {
        assertEquals("http://h/a/b/d", m.resolve("http://h/a/b/c", "d"));
        assertEquals("http://h/d", m.resolve("http://h/a/b/c", "/d"));
        assertEquals("http://x/y", m.resolve("http://h/a/b/c", "//x/y"));
        assertEquals("file:/t/c", m.resolve("file:/t/a/b", "../c"));
        assertEquals("http://h/a/b#g", m.resolve("http://h/a/b#f", "#g"));
        // The query holds a slash, yet c still replaces only segment b.
        assertEquals("http://h/a/c", m.resolve("http://h/a/b?q=1/2", "c"));
        assertEquals("http://h/a", m.resolve("http://h", "a"));
        assertEquals("javascript:bar()", m.resolve("javascript:foo()", "javascript:bar()"));
        // A bare reference against a javascript base gets that scheme prepended.
        assertEquals("javascript:bar()", m.resolve("javascript:foo()", "bar()"));
        // Against a foo base the reference comes back unchanged, though the split test still
        // parses foo URLs.
        assertEquals("c", m.resolve("foo://h/a/b", "c"));
    }

    String parts(String u) { return m.getProtocol(u)+" "+m.getHost(u)+" "+m.getPort(u)+" "+m.getPath(u); }

    @Test public void split()
    {
        assertEquals("http h 81 /a/b?q", parts("http://h:81/a/b?q#f"));
        assertEquals("foo host 99 /p/q", parts("foo://host:99/p/q#r"));
    }
}

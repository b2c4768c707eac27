/*
 * Maps protocol names to handler class names and sets up a single JDK URL handler factory the
 * first time any protocol is added. When the JDK asks for a protocol, a no-argument instance of
 * the registered class is created through reflection.
 */
package ice.util.net;

import java.net.URL;
import java.net.URLStreamHandler;
import java.util.concurrent.ConcurrentHashMap;

// Installs one JDK factory that makes the handlers registered here
public class URLStreamHandlerFactory
{
    private static final ConcurrentHashMap<String,String> handlers=new ConcurrentHashMap<>();
    /**
     * Only read and written inside the synchronized addStreamHandler, so the JDK factory is set up
     * at most once.
     */
    private static boolean installed;

    public static synchronized void addStreamHandler(String protocol, String className)
    {
        // Keys are stored in lower case, and create looks them up in lower case too, so "HTTP" and
        // "http" match.
        handlers.put(protocol.toLowerCase(), className);
        if(!installed) {
            URL.setURLStreamHandlerFactory(URLStreamHandlerFactory::create); // throws Error if set elsewhere
            installed=true;
        }
    }

    private static URLStreamHandler create(String protocol)
    {
        String cn=handlers.get(protocol.toLowerCase());
        // Returning null makes the JDK fall back to its own handler for protocols that were not
        // registered here.
        if(cn==null) return null;
        try {
            // Any failure while loading or creating the class also returns null.
            return (URLStreamHandler)Class.forName(cn).getDeclaredConstructor().newInstance();
        }
        catch(Exception e) { return null; }
    }
}

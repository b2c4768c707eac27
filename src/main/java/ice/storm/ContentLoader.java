/*
 * Describes one fetch for a pilot: a location, optional history data and request headers whose
 * names ignore case. The connection opens lazily on the first call to getContentType,
 * getInputStream or a header accessor, and it is tried only once. If that try fails, those
 * accessors return null, or "content/unknown" for the type. Cookies are kept per server root in
 * one static map shared by every loader, and each connection sends them as a single Cookie header.
 */
package ice.storm;

import ice.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class ContentLoader
{
    // server root -> cookies (name -> value)
    private static final Map<String,Map<String,String>> cookies=new ConcurrentHashMap<>();
    private final URL url;
    private final String location;
    private final Object historyData;
    private final Map<String,String> props=new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private URLConnection conn;
    /**
     * Set before the first attempt, so a failed connect is not retried.
     */
    private boolean tried;

    public ContentLoader(URL url, Object historyData) { this(url, url.toExternalForm(), historyData); }

    // For a location the JDK can't make a URL of: never connects
    public ContentLoader(String location, Object historyData) { this(null, location, historyData); }

    private ContentLoader(URL url, String location, Object historyData)
    {
        this.url=url;
        this.location=location;
        this.historyData=historyData;
    }

    public String getLocation() { return location; }

    public boolean isFromHistory() { return historyData!=null; }

    public Object getHistoryData() { return historyData; }

    public String getRequestProperty(String name) { return props.get(name); }

    /**
     * Takes effect only if it is called before the first accessor triggers connect, because
     * headers are copied onto the connection then.
     */
    public void setReferer(String url) { if(url!=null) props.put("Referer", url); }

    public String getServerRoot()
    {
        UrlMaster m=new UrlMaster();
        String p=m.getProtocol(location);
        if(p==null || p.equalsIgnoreCase("file")) return p==null ? "" : "file:";
        int port=m.getPort(location);
        return p+"://"+m.getHost(location)+(port>=0 ? ":"+port : "");
    }

    public Map<String,String> getCookieSet()
    {
        // computeIfAbsent creates the map for each root atomically, so loaders for the same root
        // share one map. The map is synchronized and keeps insertion order, but code that iterates
        // it must lock it, as connect does.
        return cookies.computeIfAbsent(getServerRoot(), k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private synchronized URLConnection connect()
    {
        if(tried || url==null) return conn;
        tried=true;
        Map<String,String> cs=getCookieSet();
        StringBuilder sb=new StringBuilder();
        // Cookies are joined in insertion order, so {a=1, b=2} gives "a=1; b=2". The lock keeps
        // another thread from changing the set mid-iteration.
        synchronized(cs) {
            for(Map.Entry<String,String> e : cs.entrySet())
                sb.append(sb.length()>0 ? "; " : "").append(e.getKey()).append('=').append(e.getValue());
        }
        if(sb.length()>0) props.put("Cookie", sb.toString());
        try {
            URLConnection c=url.openConnection();
            props.forEach(c::setRequestProperty);
            c.connect();
            conn=c;
        }
        catch(IOException e) {
            // The failure is only traced, and conn stays null.
            if(Debug.trace) Debug.trace("Cannot connect to "+location+": "+e);
        }
        return conn;
    }

    public String getContentType()
    {
        String t=connect()==null ? null : conn.getContentType();
        return t==null ? "content/unknown" : t;
    }

    public InputStream getInputStream()
    {
        try { return connect()==null ? null : conn.getInputStream(); }
        catch(IOException e) { return null; }
    }

    public String getHeaderFieldKey(int i) { return connect()==null ? null : conn.getHeaderFieldKey(i); }

    public String getHeaderField(int i) { return connect()==null ? null : conn.getHeaderField(i); }
}

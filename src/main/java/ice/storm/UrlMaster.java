/*
 * String-level URL handling: resolving a relative reference against a base, extracting protocol,
 * host, port and path, and building URLs and loaders. resolve returns early for a null base, an
 * absolute reference, a fragment-only or empty reference, or a base without a scheme. Otherwise
 * http, https, ftp and about bases get a slash-counting splice done in a char buffer, javascript
 * and ecmascript bases have everything after the colon replaced, and other schemes go through
 * java.net.URL. Host, port and path are read through java.net.URL first and fall back to manual
 * parsing built on getProtocolEnd and getPathStart.
 */
package ice.storm;

import ice.debug.Debug;
import ice.util.alg.CharKit;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlMaster
{
    /** Standard resolve is used here. If last part of base url ends
     * with "/" then it is not cut off. */
    public String resolve(String baseUrl, String relUrl)
    {
        if(baseUrl!=null) {
            int pos=baseUrl.indexOf("://");
            if(pos>-1) {  // append '/' when there is no path after the host
                pos+=3;
                if(baseUrl.indexOf("/", pos)==-1) {
                    baseUrl=baseUrl+"/";
                }
            }
        }
        if(relUrl==null) Debug.bug();
        if(baseUrl==null) return relUrl;
        // A reference that starts with its own scheme is returned unchanged.
        int protPos=getProtocolEnd(relUrl);
        if(protPos>=0) {
            // already absolute url
            return relUrl;
        }
        if(relUrl.length()==0 || relUrl.charAt(0)=='#') {
            // append to the end of base url without its fragment (after first '#')
            int hashIndex=baseUrl.indexOf('#');
            if(hashIndex<0)
                return baseUrl+relUrl;
            else
                return baseUrl.substring(0,hashIndex)+relUrl;
        }
        protPos=getProtocolEnd(baseUrl);
        if(protPos<0) return relUrl; // can't make absolute - return as is

        // A null result means the scheme is not one of those handled by hand, so java.net.URL is
        // tried.
        String ret=defaultResolve(baseUrl, protPos, relUrl);
        if(ret==null) {
            ret=javaResolve(baseUrl, relUrl);
        }
        if(ret==null) {
            Debug.bug();
        }
        return ret;
    }

    /** The method makes resolve using java standard resolve.
    * Standard url.resolve() always cut off the last part of url (after '/'). */
    protected String javaResolve(String baseUrl, String relUrl)
    {
        String ret;
        URL url=newURL(baseUrl);
        if(url==null) ret=relUrl;
        else {
            if(0<=url.getFile().indexOf('?')) {
                int query=baseUrl.indexOf('?');
                if(0<=query) {
                    URL base=newURL(baseUrl.substring(0,query));
                    if(base!=null) url=base;
                }
            }
            URL res=newURL(url, relUrl);
            // If java.net.URL cannot build the result, the reference is returned as given.
            if(res!=null) ret=res.toExternalForm();
            else ret=relUrl;
        }
        return ret;
    }

    /** The method makes resolve given base url in specific protocols */
    protected String defaultResolve(String baseUrl, int protPos, String relUrl)
    {
        // Processes raw chars.
        // There is no verifying if url is valid
        int baseLen=baseUrl.length();
        int rel=relUrl.length();
        // The buffer holds base plus reference, enough for both paths: the slash splice keeps a
        // base prefix and appends the reference, and the replace keeps only up to the colon.
        char[] buf=new char[baseLen+rel];
        baseUrl.getChars(0, baseUrl.length(), buf, 0);
        if(buf[protPos]!=':') Debug.bug();
        // protPos is the index of the colon, which equals the scheme length checked by the
        // helpers.
        if(useSlashResolve(buf, protPos)) {
            relUrl.getChars(0, rel, buf, baseLen);
            // The reference is appended after the base; doSlashResolve then moves it down over the
            // part of the base it drops.
            int newLen=doSlashResolve(buf, protPos, baseLen, baseLen, baseLen+rel);
            return new String(buf, 0, newLen);
        }
        else if(useReplaceResolve(buf, protPos)) {
            // Replace after ':'
            relUrl.getChars(0, rel, buf, protPos+1);
            // For base "javascript:a()" and reference "b()" the result is "javascript:b()".
            return new String(buf, 0, protPos+1+rel);
        }
        return null; // we don't know how to resolve here
    }

    protected boolean useSlashResolve(char[] buf, int protLen)
    {
        // protLen is the scheme length, matched letter by letter ignoring ASCII case; only http,
        // https, ftp and about return true, and file explicitly returns false.
        switch(protLen) {
        case 4: {
             char c=buf[0];
             if(c=='h' || c=='H') {
                 c=buf[1];
                 if(c=='t' || c=='T') {
                     c=buf[2];
                     if(c=='t' || c=='T') {
                         c=buf[3];
                         if(c=='p' || c=='P')
                              return true;
                     }
                 }
                 // A leading h that does not spell http cannot be file either, so the checks stop
                 // here.
                 break;
             }
             if(c=='f' || c=='F') {
                 c=buf[1];
                 if(c=='i' || c=='I') {
                     c=buf[2];
                     if(c=='l' || c=='L') {
                         c=buf[3];
                         if(c=='e' || c=='E')
                              return false;
                     }
                 }
             }

             break;
             }
        case 3: {
             char c=buf[0];
             if(c=='f' || c=='F') {
                 c=buf[1];
                 if(c=='t' || c=='T') {
                     c=buf[2];
                     if(c=='p' || c=='P')
                          return true;
                 }
             }
             break;
             }
        case 5: {
             char c=buf[0];
             if(c=='h' || c=='H') {
                 c=buf[1];
                 if(c=='t' || c=='T') {
                     c=buf[2];
                     if(c=='t' || c=='T') {
                         c=buf[3];
                         if(c=='p' || c=='P') {
                             c=buf[4];
                             if(c=='s' || c=='S')
                                  return true;
                         }
                     }
                 }
             }
             else if(c=='a' || c=='A') {
                 c=buf[1];
                 if(c=='b' || c=='B') {
                     c=buf[2];
                     if(c=='o' || c=='O') {
                         c=buf[3];
                         if(c=='u' || c=='U') {
                             c=buf[4];
                             if(c=='t' || c=='T')
                                  return true;
                         }
                     }
                 }
             }
             break;
             }
        }
        return false;
    }

    /**
     * @param buf new url is constructed inside specified char buffer (changing the part after ':')
     * @param split Index of ':' near the protocol of original url.
     * @param oldLast last character of original url in <code>buf</code> (*plus one*)
     * @param relStart start of the relative url in <code>buf</code>
     * @param relEnd end of the relative url in <code>buf</code>
     * @return new last character of new url inside buf (*plus one*)
     */
    private int doSlashResolve(char[] buf, /*Origin*/int split, /*Origin*/int oldLast,
                                       /*Append*/int relStart, int relEnd)
    {
        // Slashes in the reference are counted against slash runs in the base; the first base run
        // as long as the reference's is where the reference is spliced in, and with no leading
        // slashes it replaces only the last segment.
        if(buf[split]!=':') Debug.bug();
        Debug.checkOrderLE(split, oldLast, relStart, relEnd);
        int i = relStart;
        while (i != relEnd && buf[i] == '/') {
            i++;
        }
        // For "//c/d" this is 2, for "/x" it is 1, for "d" it is 0.
        final int relativeSlashes = i - relStart;
        int splitEnd = split + 1; /* just after ':' sign of protocol */
        int baseStart = splitEnd;
        while (baseStart != oldLast && buf[baseStart] == '/') {
            baseStart++;
        }
        if ((baseStart - splitEnd) > relativeSlashes) {
            for (;;) {
                boolean hasSlash = false;
                int segStop = baseStart;
                for (; segStop != oldLast; segStop++) {
                    final char c = buf[segStop];
                    if (c == '/') {
                        // baseStart always points past a slash run, so a segment cannot begin with
                        // a slash.
                        if (segStop == baseStart) Debug.bug();
                        hasSlash = true;
                        break;
                    }
                    // A query or fragment ends the last segment, so it is not scanned as path.
                    if (c == '#' || c == '?') {
                        break;
                    }
                }
                if (!hasSlash) {
                    if (relativeSlashes == 0) {
                        splitEnd = baseStart;
                        break;
                    }
                    if (baseStart == segStop) {
                        splitEnd = baseStart - relativeSlashes;
                        break;
                    }
                    splitEnd = segStop;
                    break;
                }
                int segLen = segStop + 1;
                while (segLen != oldLast && buf[segLen] == '/') {
                    segLen++;
                }
                if ((segLen - segStop) == relativeSlashes) {
                    splitEnd = segStop;
                    break;
                }
                // A shorter run means the reference goes at the previous splitEnd.
                if ((segLen - segStop) < relativeSlashes) {
                    break;
                }
                baseStart = segLen;
                splitEnd = segStop;
            }
        }
        // The destination never lies past the source, and System.arraycopy copies overlapping
        // ranges correctly.
        System.arraycopy(buf, relStart, buf, splitEnd, relEnd - relStart);
        splitEnd += relEnd - relStart;
        return splitEnd;
    }

    protected boolean useReplaceResolve(char[] buf, int protLen)
    {
        // Matches a 10-letter scheme equal to javascript or ecmascript, ignoring ASCII case.
        switch(protLen) {
        case 10: {
             if(CharKit.equalsIgnoreAsciiCase("javascript", buf, 0, 10)
               ||CharKit.equalsIgnoreAsciiCase("ecmascript", buf, 0, 10))
                 return true;
             }
        }
        return false;
    }

    /** @see #resolve */
    private int getProtocolEnd(String url) {
        int length = url.length();
        for (int i = 0; i != length; ++i) {
            char c = url.charAt(i);
            if (c == ':') {
                return (i == 0) ? -1 : i;
            }
            if ('a' <= c && c <= 'z' || 'A' <= c && c <= 'Z'
                                     || '0' <= c && c <= '9'
                                     || c == '_' || c == '-')
            {
                continue;
            }
            break;
        }
        return -1;
    }

    private int getPathStart(String url, int protPos) {
        if (url.charAt(protPos) != ':') Debug.bug();

        int stop = protPos + 1; // Points after ':'
        int length = url.length();
        int anchorPos = url.indexOf('#');
        if (anchorPos < 0) anchorPos = length;

        int pathStart = stop;

        if (stop + 4 <= anchorPos && url.charAt(stop) == '/'
            && url.charAt(stop + 1) == '/' && url.charAt(stop + 2) != '/')
        {
            int slashPos = url.indexOf('/', stop + 3);
            if (0 <= slashPos && slashPos < anchorPos) {
                // With no slash before the fragment, pathStart stays just after the colon, so the
                // manual host parse then yields an empty host.
                pathStart = slashPos;
            }
        }
        return pathStart;
    }

    public String getProtocol(String url)
    {
        if(url==null) Debug.bug();
        int protPos=getProtocolEnd(url);
        return ((protPos>=0)?url.substring(0, protPos):null);
    }

    public String getHost(String url)
    {
        if(url==null) Debug.bug();
        String retHost=null;
        URL theUrl=newURL(url);
        if(theUrl!=null) {
            retHost=theUrl.getHost();
            // A null host from java.net.URL is turned into an empty string, so the parsed branch
            // never returns null.
            if(retHost==null) retHost="";
        }else {
            retHost= noURL_getHost(url);
        }
        return retHost;
    }

    public int getPort(String url)
    {
        int port=0;
        if(url==null) Debug.bug();
        URL theUrl=newURL(url);
        if(theUrl!=null) {
            port=theUrl.getPort();
        }else {
            port= noURL_getPort(url);
        }
        return port;
    }

    public String getPath(String url)
    {
        if(url==null) Debug.bug();
        String path=null;
        URL theUrl=newURL(url);
        if(theUrl!=null) {
            // getFile includes any query string, so the path returned here may end with "?q".
            path=theUrl.getFile();
            if(path==null) path="";
        }else {
            path= noURL_getPath(url);
        }
        return path;
    }

    private String noURL_getHost(String url)
    {
        int protPos=getProtocolEnd(url);
        String host=null;
        if(protPos>=0)
        {
            int start=protPos+1;
            int end=getPathStart(url, protPos);
            if (start != end) {
                while (url.charAt(start) == '/') { ++start; }
                int endWithoutSlash = end;
                // Searching back from the path start finds a port colon; requiring it at or after
                // start keeps the scheme's colon out.
                int colonPos = url.lastIndexOf(':', endWithoutSlash - 1);
                if (colonPos >= start) {
                    // The colon is dropped from the host only when what follows parses as a port,
                    // so "h:99999" stays whole.
                    if (parsePort(url, colonPos + 1, endWithoutSlash) != -1) {
                        endWithoutSlash = colonPos;
                    }
                }
                host=url.substring(start, endWithoutSlash);
            }
            else {
                host="";
            }
        }
        return host;
    }

    private int noURL_getPort(String url)
    {
        int port=-1;
        int protPos=getProtocolEnd(url);
        if(protPos>=0)
        {
            int start=protPos+1;
            int end=getPathStart(url, protPos);
            if (start != end) {
                while (url.charAt(start) == '/') { ++start; }
                int endWithoutSlash = end;
                int colonPos = url.lastIndexOf(':', endWithoutSlash - 1);
                if (colonPos >= start) {
                    // Stays -1 when there is no authority, no colon or an invalid port.
                    port = parsePort(url, colonPos + 1, endWithoutSlash);
                }
            }
        }
        return port;
    }

    private int parsePort(String str, int start, int end) {
        long p = CharKit.parseInt(str, start, end);
        if (p >= 0) {
            int port = (int)p;
            // The char cast keeps 16 bits, so only values 0 to 65535 pass; a negative parse result
            // counts as no port.
            if (port == (char)port) {
                return port;
            }
        }
        return -1;
    }

    private String noURL_getPath(String url)
    {
        int protPos=getProtocolEnd(url);
        if(protPos>=0)
        {
            int start=getPathStart(url, protPos);
            // The path runs to the fragment or the end and keeps any query.
            int end=url.indexOf('#', start);
            if (end < 0) {
                end = url.length();
            }
            return url.substring(start, end);
        }
        return null;
    }

    public ContentLoader createLoader(String url)
    {
        // A parseable string is handed over as a URL object, anything else as the raw string.
        URL theUrl=newURL(url);
        if(theUrl!=null)
            return new ContentLoader(theUrl, null);
        else
            return new ContentLoader(url, null);
    }

    public URL newURL(String str)
    {
        try { return new URL(str); }
        catch(MalformedURLException e)
        {
            if(Debug.trace) Debug.trace("Can not construct url from "+str);
            // Malformed input gives null instead of an exception, which every caller here checks.
            return null;
        }
    }

    public URL newURL(URL baseUrl, String relStr)
    {
        try { return new URL(baseUrl, relStr); }
        catch(MalformedURLException e)
        {
            if(Debug.trace) Debug.trace("Can not construct url from "+baseUrl+" and "+relStr);
            return null;
        }
    }
}

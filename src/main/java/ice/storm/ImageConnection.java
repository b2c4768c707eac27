/*
 * Opens the real URL that ImageCache resolves for an "image:" URL, and passes its stream and type
 * through. reqToStop can be called from another thread at any point. Before connect it makes the
 * lookup fail, during getInputStream it closes the new stream, and afterwards it closes the open
 * stream. started and stopped are volatile so each thread sees the other's flag.
 */
package ice.storm;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

// Opens the real URL that ImageCache maps an "image:" URL to
public class ImageConnection extends URLConnection
{
    private URLConnection real;
    private InputStream in;
    private volatile boolean started, stopped;

    ImageConnection(URL url) { super(url); }

    public void connect() throws IOException
    {
        if(connected) return;
        // Marked before the lookup, so reqToStop can tell that loading had already begun.
        started=true;
        // getURL(): ImageCache matches the key by identity
        String s=stopped ? null : ImageCache.getInstance().getRealUrl(getURL(), this);
        // The lookup is skipped once stopped is set, and a null real URL fails the same way.
        if(s==null) throw new IOException("No image for "+url);
        real=new URL(s).openConnection();
        real.connect();
        connected=true;
    }

    public InputStream getInputStream() throws IOException
    {
        connect();
        InputStream i=real.getInputStream();
        // Locked together with reqToStop. Either this method sees stopped and closes the new
        // stream itself, or in is set first and reqToStop closes it.
        synchronized(this) {
            if(stopped) {
                i.close();
                throw new IOException("Stopped");
            }
            return in=i;
        }
    }

    public String getContentType()
    {
        // The type is null when the connection cannot be made, not a default type.
        try { connect(); }
        catch(IOException e) { return null; }
        return real.getContentType();
    }

    // Stops loading; closing the stream makes further reads fail
    synchronized boolean reqToStop()
    {
        stopped=true;
        try { if(in!=null) in.close(); }
        catch(IOException e) {}
        // Returns whether connect had begun, so the caller knows whether a fetch was under way.
        return started;
    }
}

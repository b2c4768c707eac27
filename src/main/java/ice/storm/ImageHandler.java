package ice.storm;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

// Handler for "image:" URLs made by ImageCache
public class ImageHandler extends URLStreamHandler
{
    protected URLConnection openConnection(URL u) { return new ImageConnection(u); }
}

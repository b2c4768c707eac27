/*
 * Tests the shared ImageCache singleton: the same URL gives the same Image, images are released
 * and flushed by expiry or by force, images are loaded again after stopLoading, and recovery from
 * the animated-image fault is logged. Each test writes a fresh PNG file, because the cache's state
 * carries over between tests.
 */
package ice.storm;

import static org.junit.Assert.*;
import ice.debug.Debug;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.*;
import java.net.URL;
import javax.imageio.ImageIO;
import org.junit.Test;

public class ImageCacheTest
{
    /**
     * Every test uses the same singleton, so expiry settings and cached entries are shared.
     */
    ImageCache c=ImageCache.getInstance();

    static String png() throws IOException
    {
        File f=File.createTempFile("img", ".png");
        f.deleteOnExit();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.toURI().toString();
    }

    // width once loaded, -1 on error or timeout
    static int load(Image img) throws InterruptedException
    {
        Toolkit t=Toolkit.getDefaultToolkit();
        // Polls every 20 ms for up to 250 tries and stops early once the toolkit reports an error.
        for(int i=0; i<250 && (t.checkImage(img, -1, -1, null) & ImageObserver.ERROR)==0; i++, Thread.sleep(20))
            if(t.prepareImage(img, -1, -1, null)) return img.getWidth(null);
        return -1;
    }

    @Test public void cachesAndLoadsThroughHandler() throws Exception
    {
        String u=png();
        Image img=c.getImage(u);
        assertSame(img, c.getImage(u));
        assertEquals(3, load(img));
        // An "image:" URL has to open an ImageConnection, which shows a handler is registered for
        // that protocol.
        assertTrue(new URL("image:0").openConnection() instanceof ImageConnection);
    }

    @Test public void releaseAndExpire() throws Exception
    {
        String u=png();
        c.setExpire(30);
        Image img=c.getImage(u);
        c.release(img);
        c.flushImages(false);
        // While the expiry is 30, a released image survives an unforced flush and is returned
        // again.
        assertSame(img, c.getImage(u));
        c.setExpire(0);
        c.release(img);
        // With the expiry at 0, the released image is flushed, so the next request makes a new
        // one.
        c.flushImages(false);
        c.setExpire(30);
        assertNotSame(img, c.getImage(u));
    }

    @Test public void forceFlushDropsUsed() throws Exception
    {
        String u=png();
        Image img=c.getImage(u);
        // A forced flush drops images that were not released as well.
        c.flushImages(true);
        assertNotSame(img, c.getImage(u));
    }

    @Test public void stopLoadedThenReload() throws Exception
    {
        String u=png();
        Image img=c.getImage(u);
        assertEquals(3, load(img));
        c.stopLoading(img);
        // Stopping a loaded image keeps it in the cache, and it can still load completely
        // afterwards.
        assertSame(img, c.getImage(u));
        assertEquals(3, load(img));
    }

    @Test public void animatedImagesRecovery()
    {
        PrintStream err=System.err;
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        // Captures stderr with tracing on, so the recovery messages can be checked.
        System.setErr(new PrintStream(out, true));
        boolean tr=Debug.trace;
        Debug.trace=true;
        try {
            // Runs the check once for each loader thread.
            for(int i=0; i<ImageCache.NUMBER_OF_LOADER_THREADS; i++) c.checkForAnimatedImagesBug();
        } finally {
            // Tracing and stderr are restored in finally, even if a check throws.
            Debug.trace=tr;
            System.setErr(err);
        }
        assertTrue(out.toString().contains("Recovery done"));
        assertFalse(out.toString().contains("Exception"));
    }
}

/*
 * Shared, reference-counted cache of toolkit images keyed by their URL string. getImage reuses an
 * entry or loads a new one through a generated unique image URL, recording it in a linked list and
 * in two tables, by URL and by image. release lowers the count and, at zero, sets an expiry time;
 * flushImages unlinks expired entries under the lock and flushes their images after it.
 * ImageConnection calls getRealUrl with the generated URL to learn the real one, and stopLoading
 * uses the connection recorded there to cancel a load. A counter of animated-image requests
 * triggers loading a dummy image once it reaches the loader-thread count.
 */
package ice.storm;

import ice.debug.Debug;
import ice.util.net.URLStreamHandlerFactory;
import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class ImageCache
{
    private static ImageCache instance;
    /**
     * Number of entries whose reference count is zero; lets flushImages return at once when
     * nothing can expire.
     */
    private int toUnload=0;
    protected int numEntries=0;
    protected Entry first;
    protected Hashtable uriToEntry;
    protected Hashtable imageToEntry;
    /**
     * Seconds an unreferenced image stays cached before flushImages may remove it.
     */
    protected int timeout=30; // timeout for unused images in cache, sec
    private int theCounter=0;
    final static int NUMBER_OF_LOADER_THREADS=4;
    private int animImageCounter=0;
    private boolean doNotUseImageConnection=false;

    public static void setInstance(ImageCache newInstance)
    {
        // Only takes effect while no instance exists, that is before the first getInstance or
        // after dispose.
        if(instance==null) instance=newInstance;
    }

    public static ImageCache getInstance()
    {
        if(instance==null) instance=new ImageCache();
        return instance;
    }

    protected ImageCache()
    {
        uriToEntry=new Hashtable();
        imageToEntry=new Hashtable();
        // Install ImageConnection
        try
        {
            // Registers the handler for the image protocol; if this throws, map later fails to
            // build image URLs and switches to the real ones.
            URLStreamHandlerFactory.addStreamHandler("image", "ice.storm.ImageHandler");
        }
        catch(Throwable e)
        {
           if(Debug.ex) Debug.ex(e);
           if(Debug.trace)
                Debug.trace("URLStreamHandlerFactory not set. Cannot install ImageConnection: "+e);
        }
    }

    public void setExpire(int tm)
    {
        timeout=tm;
    }

    public int getExpire()
    {
        return timeout;
    }

    public void dispose()
    {
        flushImages(true); // force flush
        // Clearing the singleton makes the next getInstance build a fresh cache.
        instance=null;
    }

    private URL map(String path)
    {
       if(!doNotUseImageConnection)
       {
           // Each call yields a new URL such as image:1, then image:2, so the toolkit never
           // returns a shared image for two loads; once construction fails the flag sends every
           // later call to the plain URL, which is null when the path is not a valid URL.
           theCounter++;
           try {
               return new URL("image:"+theCounter);
           }
           catch(MalformedURLException e) {
               doNotUseImageConnection=true;
           }
       }
       try {  return new URL(path);  }
       catch(MalformedURLException e) {  return null; }
    }

    String getRealUrl(URL key, ImageConnection imageConnection)
    {
       synchronized(this) {
           // Linear scan that compares the generated URL by identity, so only the exact object
           // handed to the toolkit matches.
           for(Entry e=first; e!=null; e=e.next) {
               if(e.mapped==key) {
                   // Recording the connection is what lets stopLoading cancel this load later.
                   e.ic=imageConnection;
                   if(e.stopped) {
                       // A stopped entry refuses the real URL and is marked so the next getImage
                       // flushes the partial image before reuse.
                       e.flushBeforeReload=true;
                       return null;
                   }
                   else
                       return e.url;
               }
           }
           return null;
       }
   }

    public Image getImage(URL url)
    {
        return getImage(url.toExternalForm());
    }

    /**
     * The method is synchronized, so the inner block on the same monitor re-enters the lock and
     * adds no further exclusion.
     */
    public synchronized Image getImage(String url)
    {
        Entry entry=findEntry(url);
        if(entry==null) {
            // new entry
            synchronized(this)
            {
                URL mapped=map(url);
                Image newImage=getImageFromToolkit(Toolkit.getDefaultToolkit(), mapped);
                // When the toolkit gives no image, no entry is made and no reference is counted.
                if(newImage==null) return null;
                entry=new Entry(newImage, url, mapped);
                addEntry(entry); //needed to track unused entries.
                // The image-keyed table is filled separately from addEntry, which only covers the
                // list and URL table.
                addEntryLater(entry);
            }
        }
        else {
            entry.stopped=false;
            if(entry.flushBeforeReload) {
                entry.flushBeforeReload=false;
                // Flushing drops the data of a cancelled load so the image is fetched again.
                entry.image.flush();
            }
            // An entry at zero references was counted in toUnload; reviving it takes it out of
            // that count.
            if(entry.ref==0) toUnload--;
        }
        entry.ref++;
        return entry.image;
    }

    private static Image getImageFromToolkit(final Toolkit toolkit, final URL url)
    {
        // Each plain load lowers the animated-image counter by one, never below zero, undoing one
        // increment from checkForAnimatedImagesBug; this locks on the singleton, so instance must
        // already be set.
        synchronized(instance)
        {
            instance.animImageCounter--;
            if(instance.animImageCounter<0) instance.animImageCounter=0;
        }
        return (Image)SecurityKit.doPrivileged(new BoxedCode() {
            public Object run() {
                 return toolkit.getImage(url);
            }
        });
    }

    /**
     * Stop loading of Image
     * @param img The image to be stopped loading.
     */
    public void stopLoading(Image img)
    {
       Entry entry=findEntry(img);
       if(entry==null) return;
       ImageConnection toCancel=entry.ic;
       entry.ic=null;
       if(toCancel!=null)
           entry.flushBeforeReload=toCancel.reqToStop();
       else
           entry.stopped=true;
    }

    /**
     * Releases one reference to the image in the cache. When no references are
     * left, the image may be flushed after the timeout expires.
     * @param img The image to be released
     */
    public synchronized void release(Image img)
    {
       Entry entry=findEntry(img);
       if(entry!=null) {
           entry.ref--;
           if(entry.ref==0) {
               toUnload++;
               // With the default timeout of 30 seconds the entry becomes removable 30000 ms after
               // its last release.
               entry.dieTime=System.currentTimeMillis()+timeout*1000;
           }
       }
    }

    /**
     * Flush all unused images from the cache.
     * @param noTimeout If true, then all images will be flushed immediately
     * even if image timeout time is not expired.
     */
    public void flushImages(boolean noTimeout)
    {
        // Unlocked early exit when no entry is at zero references and the call is not forced.
        if(!noTimeout && toUnload==0) return;
        Vector dead=null;
        synchronized(this)
        {
            long now=System.currentTimeMillis();
            Entry prev=null;
            for(Entry cur=first; cur!=null; cur=cur.next)
            {
                // A forced call removes every entry, referenced or not, which is how dispose
                // empties the cache.
                if((cur.ref==0 && cur.dieTime<=now) || noTimeout)
                {
                    if(dead==null) dead=new Vector();
                    dead.addElement(cur.image);
                    uriToEntry.remove(cur.url);
                    imageToEntry.remove(cur.image);
                    if(prev!=null) prev.next=cur.next;
                    else first=cur.next;
                    // Only entries that were at zero references were in toUnload, so only they
                    // lower it.
                    if(cur.ref==0) toUnload--;
                    numEntries--;
                }
                else prev=cur;
            }
        }
        // Images are flushed after the lock is released, from the collected list.
        if(dead!=null)
        {
            for(int i=0; i<dead.size(); i++)
               ((Image)dead.elementAt(i)).flush();
        }
    }

    /**
    * Counts animated image loading requests. When the count reaches
    * <code>NUMBER_OF_LOADER_THREADS</code>, a dummy image is loaded and flushed
    * so that image loading can go on.
    */
    public void checkForAnimatedImagesBug() {
        synchronized(this) {
            animImageCounter++;
            if(Debug.trace) Debug.trace("animImageCounter=="+animImageCounter);
            // For example, four requests without intervening plain loads bring the counter to 4
            // and start recovery; the dummy load itself lowers the counter to 3.
            if(animImageCounter>=NUMBER_OF_LOADER_THREADS) {
                try {
                    if(Debug.trace) Debug.trace("--> Initiating recovery");
                    URL url=this.getClass().getResource("resources/dummyimage.gif");
                    Image dummyImage=getImageFromToolkit(Toolkit.getDefaultToolkit(),
                            url);
                    // force image to load
                    Toolkit.getDefaultToolkit().prepareImage(dummyImage, -1, -1, null);
                    // now it can be removed from cache
                    dummyImage.flush();
                }
                catch(Exception e) { if(Debug.ex) Debug.ex(e); }
                if(Debug.trace) Debug.trace("--> --> Recovery done");
            }
        }
    }

    protected synchronized Entry findEntry(Image image)
    {
        return (Entry)imageToEntry.get(image);
    }

    protected synchronized Entry findEntry(String key)
    {
        return (Entry)uriToEntry.get(key);
    }

    protected synchronized void addEntry(Entry entry)
    {
        // New entries go to the front of the list, so scans see the most recent first.
        entry.next=first;
        first=entry;
        uriToEntry.put(entry.url, entry);
        numEntries++;
    }

    protected synchronized void addEntryLater(Entry entry)
    {
        imageToEntry.put(entry.image, entry);
    }

    /**
     * One cached image: next links the list, ref counts current users, dieTime matters only while
     * ref is zero, mapped is the URL given to the toolkit and ic is the connection serving it.
     */
    class Entry
    {
        Entry next;
        Image image;
        String url;
        int ref;
        long dieTime;
        URL mapped;
        ImageConnection ic;
        boolean flushBeforeReload=false;
        boolean stopped=false;
        Entry(Image image, String url, URL mapped)
        {
            this.image=image;
            this.url=url;
            this.mapped=mapped;
        }
    }
}

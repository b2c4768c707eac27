package ice.pilots.html4;

import ice.storm.ImageCache;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.Vector;

/** The document's images: loads them through the image cache and lays out again when sizes arrive. */
class ObjectPool implements ImageObserver
{
	private final ThePilot pilot;
	private final Vector<Image> images = new Vector<>();
	private final Vector<Image> loading = new Vector<>();
	private boolean disposed;

	ObjectPool(ThePilot pilot)
	{
		this.pilot = pilot;
	}

	/** The image of the url, loading; null when images may not load now and it is not loaded yet. */
	Image getImage(String url)
	{
		Image img = ImageCache.getInstance().getImage(url);
		if (img != null && !pilot.canLoadImages()
				&& (Toolkit.getDefaultToolkit().checkImage(img, -1, -1, null) & (ALLBITS | FRAMEBITS)) == 0) {
			ImageCache.getInstance().release(img);
			return null;
		}
		if (img != null) {
			images.addElement(img);
			if (!ThePilot.prepareImage(img, this) && !loading.contains(img))
				loading.addElement(img);
		}
		return img;
	}

	public boolean imageUpdate(final Image img, final int flags, int x, int y, int w, int h)
	{
		if (disposed || (flags & FRAMEBITS) != 0 && !pilot.getCSSLayout().doImageAnimation)
			return false;
		boolean done = (flags & (ALLBITS | FRAMEBITS | ERROR | ABORT)) != 0;
		EventQueue.invokeLater(() -> {
			CSSLayout layout = pilot.getCSSLayout();
			if (disposed || layout == null)
				return;
			if ((flags & (WIDTH | HEIGHT)) != 0)
				layout.reflow();
			else
				layout.repaint();
			if (done && loading.removeElement(img))
				fireOutstandingImagesEvent();
		});
		return (flags & FRAMEBITS) != 0 ? pilot.getCSSLayout().doImageAnimation : !done;
	}

	/** Tells how many images are still loading. */
	void fireOutstandingImagesEvent()
	{
		pilot.firePropertyChange("outstandingImages", null, String.valueOf(loading.size()));
	}

	void stopImageLoading()
	{
		for (Image img : new Vector<>(loading))
			ImageCache.getInstance().stopLoading(img);
	}

	/** Releases the images to the cache. */
	void dispose()
	{
		disposed = true;
		for (Image img : images)
			ImageCache.getInstance().release(img);
		images.clear();
		loading.clear();
	}
}

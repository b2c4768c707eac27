package ice.pilots.html4;

import ice.storm.StormBase;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.WeakHashMap;

/** What the pilots of one storm share: settings, fonts, the DOM and the user style sheet. */
public class StormData
{
	private static final WeakHashMap<StormBase, StormData> all = new WeakHashMap<>();
	final FontCache fontCache = new FontCache();
	DOM dom;
	DStyleSheet userStyle;
	private boolean loadSingleOnly;

	public static StormData get(StormBase storm)
	{
		synchronized (all) {
			StormData d = all.get(storm);
			if (d == null)
				all.put(storm, d = new StormData());
			return d;
		}
	}

	/** When true, framesets are left as they are and no frames are loaded. */
	public boolean getLoadSingleOnly()
	{
		return loadSingleOnly;
	}

	public void setLoadSingleOnly(boolean single)
	{
		loadSingleOnly = single;
	}

	/** Fonts by family, style and size, with a base size and family and a minimum size. */
	static class FontCache
	{
		private final Hashtable<String, Font> fonts = new Hashtable<>();
		private final Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		int minFontSize = 6, baseFontSize = 14;
		String baseFontFamily = "SansSerif";

		void setMinFontSize(int size) { minFontSize = size; }
		void setBaseFontSize(int size) { baseFontSize = size; }
		void setBaseFontFamily(String family) { baseFontFamily = family; }

		/** A font of the family (null for the base family), Font.BOLD/ITALIC style and pixel size. */
		Font getFont(String family, int style, int size)
		{
			size = Math.max(size, minFontSize);
			if (family == null)
				family = baseFontFamily;
			String key = family + style + "/" + size;
			Font f = fonts.get(key);
			if (f == null)
				fonts.put(key, f = new Font(family, style, size));
			return f;
		}

		synchronized FontMetrics getMetrics(Font f)
		{
			return g.getFontMetrics(f);
		}
	}
}

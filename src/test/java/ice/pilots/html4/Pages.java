package ice.pilots.html4;

import ice.storm.StormBase;
import ice.storm.Viewport;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

/** Loads pages as the example does, headless, into a viewport of a given size. */
class Pages
{
	static File dir;
	final StormBase storm = new StormBase();
	final Viewport viewport = new Viewport();

	Pages()
	{
		storm.addViewport(viewport);
	}

	/** Writes a page into a temp folder; returns its URL. */
	static String write(String name, String html) throws Exception
	{
		if (dir == null)
			dir = Files.createTempDirectory("pages").toFile();
		File f = new File(dir, name);
		Files.writeString(f.toPath(), html);
		return f.toURI().toString();
	}

	ThePilot load(String url, int width) throws Exception
	{
		storm.renderContent(storm.getUrlMaster().createLoader(url), viewport.getId());
		return resize(width);
	}

	ThePilot pilot()
	{
		return (ThePilot) viewport.getPilot();
	}

	DElement byId(String id)
	{
		return (DElement) pilot().getDDocument().getElementById(id);
	}

	/** Sizes the viewport and its components, and lays the page out again. */
	ThePilot resize(int width) throws Exception
	{
		edt(() -> {
			viewport.setSize(width, 400);
			layout(viewport);
			pilot().getCSSLayout().validateLayout();
		});
		return pilot();
	}

	static void layout(Container c)
	{
		c.doLayout();
		for (Component k : c.getComponents())
			if (k instanceof Container)
				layout((Container) k);
	}

	static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/** Lets timers and posted events run. */
	static void settle(int ms) throws Exception
	{
		Thread.sleep(ms);
		edt(() -> {});
	}
}

package ice.pilots.html4;

import ice.storm.DocPane;

import java.awt.Component;

/** A document pane that shows a layout. */
public interface DocPaneXml extends DocPane
{
	/** @param scroll 0 auto, 1 always, 2 never */
	void init(int scroll);

	void bind(ThePilot pilot, CSSLayout layout);

	Component getPaneComponent();

	/** The control that shows a form element, null when none. */
	ObjectPainter createObjectPainter(DElement element);
}

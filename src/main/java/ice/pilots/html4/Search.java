package ice.pilots.html4;

import java.awt.Point;

/** Finds text in a document's layout. */
public class Search
{
	private final CSSLayout layout;

	Search(DDocument doc, CSSLayout layout)
	{
		this.layout = layout;
	}

	/** Selects the next match after the selection and scrolls to it; false when there is none. */
	public boolean find(String what)
	{
		int i = layout.text.toString().toLowerCase().indexOf(what.toLowerCase(), layout.selection.end);
		if (i < 0 || what.length() == 0)
			return false;
		layout.select(i, i + what.length());
		Point p = layout.textPosition(i);
		if (p != null && layout.docPane != null) {
			int top = layout.docPane.getScrollY();
			if (p.y < top || p.y > top + layout.docPane.getPaneHeight() - 20)
				layout.docPane.setScrollPosition(0, p.y);
		}
		return true;
	}
}

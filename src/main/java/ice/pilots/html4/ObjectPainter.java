package ice.pilots.html4;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/** Shows a form control for an element, in an ObjectBox. */
public interface ObjectPainter
{
	void onElementAttrChange(DElement elem, DAttr attr);

	void setFont(Font font);

	void setBackground(Color color);

	void setForeground(Color color);

	void draw(Graphics g);

	/** Places the control at a document position. */
	void syncDom(int dx, int dy, boolean domVisible);

	void dispose();

	void setBox(ObjectBox box);

	ObjectBox getBox();

	int getPrefWidth();

	int getPrefHeight();

	void setPainterSize(int wdt, int hgt);
}

package ice.pilots.html4;

import java.awt.Graphics;

/** Moves the origin of the painting and keeps where it is in the document. */
class OutlinePainter
{
	int x, y;

	void translate(Graphics g, int dx, int dy)
	{
		g.translate(dx, dy);
		x += dx;
		y += dy;
	}
}

package ice.pilots.html4;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/** A run of text; it may break after its spaces, and must after a newline. */
class TextBox extends CSSBox
{
	private static final Color SELECTED = new Color(0xb4d5fe);
	private final DNode node;
	final String text;
	/** x before each character. */
	private int[] xs;
	/** Where the text starts in the layout's text. */
	int textStart;

	TextBox(DNode node, String text, CSSAttribs css, CSSLayout layout)
	{
		super(null, css, layout);
		this.node = node;
		this.text = text;
	}

	DNode getDomNode()
	{
		return node;
	}

	int getType()
	{
		return 2;
	}

	private FontMetrics metrics()
	{
		return cssLayout.sdata.fontCache.getMetrics(css.font);
	}

	private boolean breaksAfter(char c)
	{
		return c == '\n' || c == ' ' && css.white_space == 0;
	}

	int calcBreaks()
	{
		FontMetrics fm = metrics();
		int n = text.length();
		xs = new int[n + 1];
		numBreaks = 0;
		for (int i = 0; i < n; i++) {
			char c = text.charAt(i);
			xs[i + 1] = xs[i] + (c == '\n' ? 0 : fm.charWidth(c));
			if (breaksAfter(c))
				numBreaks++;
		}
		totalWidth = xs[n];
		return numBreaks;
	}

	int getBreaks(int[] breaks, int pos)
	{
		int k = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (breaksAfter(c))
				breaks[pos + k++] = c == '\n' ? -(xs[i + 1] + 1) : xs[i + 1];
		}
		return k;
	}

	int getChunkDescentAscent(int x, int width)
	{
		FontMetrics fm = metrics();
		return (fm.getDescent() << 16) + fm.getAscent();
	}

	int xOf(int index)
	{
		return xs[index];
	}

	/** The character boundary nearest to x. */
	int charIndexAt(int x)
	{
		int i = 0;
		while (i < text.length() && (xs[i] + xs[i + 1]) / 2 < x)
			i++;
		return i;
	}

	void paintChunk(Graphics g, int chunk_x, int width, int descent, int ascent)
	{
		int n = text.length(), i0 = 0;
		// a newline ends the line before: it is not drawn at the start of this one
		while (i0 < n && (xs[i0] < chunk_x || text.charAt(i0) == '\n'))
			i0++;
		int i1 = i0;
		while (i1 < n && xs[i1 + 1] <= chunk_x + width)
			i1++;
		Selection sel = cssLayout.selection;
		int s0 = Math.max(i0, sel.start - textStart), s1 = Math.min(i1, sel.end - textStart);
		if (s0 < s1) {
			g.setColor(SELECTED);
			g.fillRect(xs[s0], 0, xs[s1] - xs[s0], ascent + descent);
		}
		// the parent's style, which a dynamic style may have replaced
		CSSAttribs c = parentBox != null ? parentBox.css : css;
		g.setColor(c.color);
		g.setFont(css.font);
		g.drawString(text.substring(i0, i1).replace('\n', ' '), xs[i0], ascent);
		if ((c.text_decoration & 1) != 0)
			g.drawLine(xs[i0], ascent + 1, xs[i1] - 1, ascent + 1);
		if ((c.text_decoration & 2) != 0)
			g.drawLine(xs[i0], ascent - metrics().getAscent() / 3, xs[i1] - 1, ascent - metrics().getAscent() / 3);
	}
}

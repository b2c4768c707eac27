package ice.pilots.html4;

import ice.storm.DocPane;
import ice.util.Defs;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

import org.w3c.dom.NodeList;

/** Builds the boxes of a document, lays them out at the pane's width and paints them. */
public class CSSLayout
{
	static boolean forceGC = Defs.sysPropertyBoolean("ice.pilots.html4.forceGC", false);
	final StormData sdata;
	final DDocument doc;
	final CSSMatcher matcher;
	public DocPane docPane;
	final TheView theView;
	final Selection selection = new Selection(this);
	boolean doImageAnimation = true;
	/** Every box, in document order. */
	final BoxList boxList = new BoxList();
	/** Inline boxes that became blocks, to their blocks. */
	final Hashtable<CSSBox, CSSBox> substBoxes = new Hashtable<>();
	final OutlinePainter outlinePainter = new OutlinePainter();
	/** The text of the text boxes, one after the other. */
	final StringBuilder text = new StringBuilder();
	private BlockBox root;
	private int builtVersion = -1, laidOutWidth = -1, width, height, presetScroll = -1;
	private String waitForRef;

	CSSLayout(StormData sdata, DDocument doc, CSSMatcher matcher)
	{
		this.sdata = sdata;
		this.doc = doc;
		this.matcher = matcher;
		theView = new TheView(doc);
	}

	/** Drops the boxes. */
	void clear()
	{
		if (root != null)
			root.dispose();
		root = null;
		boxList.clear();
		substBoxes.clear();
		text.setLength(0);
		selection.start = selection.end = 0;
		builtVersion = laidOutWidth = -1;
		width = height = 0;
		if (docPane instanceof JComponent)
			((JComponent) docPane).revalidate();
		repaint();
	}

	protected int paneWidth()
	{
		int w = docPane != null ? docPane.getPaneWidth() : 0;
		return w > 0 ? w : 800;
	}

	public int getWidth()
	{
		return Math.max(width, laidOutWidth);
	}

	public int getHeight()
	{
		return height;
	}

	void extendWidth(int right)
	{
		width = Math.max(width, right);
	}

	public boolean isLayoutValid()
	{
		return root != null && builtVersion == doc.version && laidOutWidth == paneWidth();
	}

	/** Builds the boxes when the document changed, lays them out at the pane width, repaints, sends the body load. */
	public void validateLayout()
	{
		if (root == null || builtVersion != doc.version)
			build();
		if (root != null && laidOutWidth != paneWidth())
			layout();
		if (waitForRef != null && root != null) {
			String ref = waitForRef;
			waitForRef = null;
			doc.pilot.gotoRef(ref);
		}
		if (presetScroll >= 0 && docPane != null) {
			docPane.setScrollPosition(0, presetScroll);
			presetScroll = -1;
		}
		doc.pilot.sendBodyLoadEvent();
	}

	/** Lays the boxes out again after sizes changed, at the same width. */
	void reflow()
	{
		if (root != null) {
			root.calcBreaks();
			layout();
		}
	}

	private void layout()
	{
		laidOutWidth = paneWidth();
		width = 0;
		height = root.layout(laidOutWidth, 0, 0);
		// a paint that draws nothing places the form controls
		Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		paint(g, null);
		g.dispose();
		if (docPane instanceof JComponent)
			((JComponent) docPane).revalidate();
		repaint();
	}

	void repaint()
	{
		if (docPane instanceof Component)
			((Component) docPane).repaint();
	}

	private void build()
	{
		clear();
		builtVersion = doc.version;
		DElement html = (DElement) doc.getDocumentElement();
		if (html == null)
			return;
		matcher.reset();
		CSSAttribs css = matcher.computeStyle(html, null, 0);
		root = new BlockBox(html, css, this, css.dynamic);
		html.hack_box = root;
		boxList.addElement(root);
		addChildren(root, html, css);
		root.calcBreaks();
	}

	private CSSBox resolve(CSSBox box)
	{
		for (CSSBox b = substBoxes.get(box); b != null; b = substBoxes.get(box))
			box = b;
		return box;
	}

	/** Adds the boxes of the node's children to box; returns the box that holds them in the end. */
	private CSSBox addChildren(CSSBox box, DNode node, CSSAttribs css)
	{
		Vector<CSSAttribs> styles = new Vector<>();
		for (DNode c = node.first; c != null; c = c.next)
			styles.addElement(c instanceof DElement ? matcher.computeStyle((DElement) c, css, 0) : null);
		int i = 0;
		for (DNode c = node.first; c != null; c = c.next, i++) {
			CSSAttribs cs = styles.get(i);
			CSSBox child = null;
			if (c instanceof DText) {
				String t = ((DText) c).data;
				if (css.white_space != 1) {
					t = t.replaceAll("[ \t\r\n\f]+", " ");
					if (edge(styles, i - 1, css) && t.startsWith(" "))
						t = t.substring(1);
					if (edge(styles, i + 1, css) && t.endsWith(" "))
						t = t.substring(0, t.length() - 1);
				}
				if (t.length() > 0)
					child = textBox(c, t, css);
			} else if (cs != null && cs.display != CSSAttribs.NONE) {
				child = makeBox((DElement) c, cs);
			}
			if (child == null)
				continue;
			breakText(child);
			boxList.addElement(child);
			box = resolve(box).addChild(child);
			if (child instanceof InlineBox)
				addChildren(child, c, cs);
			breakText(child);
		}
		return resolve(box);
	}

	/** Whether the sibling at i starts or ends a line: a block, a br, or the edge of a block parent. */
	private static boolean edge(Vector<CSSAttribs> styles, int i, CSSAttribs parent)
	{
		if (i < 0 || i >= styles.size())
			return parent.display == CSSAttribs.BLOCK;
		CSSAttribs s = styles.get(i);
		return s != null && s.display == CSSAttribs.BLOCK;
	}

	/** Blocks are apart in the text: a line break before and after one. */
	private void breakText(CSSBox box)
	{
		if (box.getType() == 1 && text.length() > 0 && text.charAt(text.length() - 1) != '\n')
			text.append('\n');
	}

	private TextBox textBox(DNode node, String t, CSSAttribs css)
	{
		TextBox tb = new TextBox(node, t, css, this);
		tb.textStart = text.length();
		text.append(t);
		return tb;
	}

	private CSSBox makeBox(DElement e, CSSAttribs cs)
	{
		CSSBox box;
		if (e.tagId == 14) {
			box = textBox(e, "\n", cs);
		} else if (e.tagId == 46) {
			String src = e.getAttribute("src");
			String url = src == null ? null : doc.resolveUrl(src);
			box = new ObjectBox(e, cs, this, url == null ? null : doc.pilot.objectPool.getImage(url), null);
		} else if (e.tagId == 82) {
			ObjectPainter p = docPane instanceof DocPaneXml ? ((DocPaneXml) docPane).createObjectPainter(e) : null;
			box = new ObjectBox(e, cs, this, null, p);
		} else if (cs.display == CSSAttribs.BLOCK) {
			box = new BlockBox(e, cs, this, cs.dynamic);
		} else {
			box = new InlineBox(e, cs, this, cs.dynamic);
		}
		e.hack_box = box;
		return box;
	}

	/** Points the elements back at this layout's boxes. */
	void relink()
	{
		for (CSSBox b : boxList)
			if (b.element != null)
				b.element.hack_box = b;
	}

	/** Paints the layout; the origin of g is the document's. */
	public void paint(Graphics g, Rectangle clip)
	{
		outlinePainter.x = outlinePainter.y = 0;
		if (root != null)
			root.paint(g, clip);
	}

	private CSSBox getBoxAt(int x, int y, Point inBox)
	{
		return root == null ? null : root.getBoxAt(x, y, inBox);
	}

	/** The element under a document position. */
	public DElement getElementAt(int x, int y)
	{
		CSSBox b = getBoxAt(x, y, new Point());
		DNode n = b == null ? null : b.getDomNode();
		while (n != null && !(n instanceof DElement))
			n = n.parent;
		return (DElement) n;
	}

	/** The offset in the layout's text under a document position, -1 when it is not over text. */
	public int getTextOffsetAt(int x, int y)
	{
		Point p = new Point();
		CSSBox b = getBoxAt(x, y, p);
		return b instanceof TextBox ? ((TextBox) b).textStart + ((TextBox) b).charIndexAt(p.x) : -1;
	}

	/** The document position of an offset in the layout's text, null when none. */
	Point textPosition(int offset)
	{
		for (CSSBox b : boxList) {
			if (b instanceof TextBox) {
				TextBox tb = (TextBox) b;
				if (offset >= tb.textStart && offset < tb.textStart + tb.text.length()) {
					Point p = new Point(tb.xOf(offset - tb.textStart), 0);
					tb.findAbsolutePosition(p);
					return p;
				}
			}
		}
		return null;
	}

	/** The cursor type of the element's style, -1 for none. */
	public int getCursor(DElement e)
	{
		return e == null || e.hack_box == null ? -1 : e.hack_box.css.cursor;
	}

	/** Selects the text between two offsets of the layout's text. */
	public void select(int from, int to)
	{
		selection.start = Math.min(from, to);
		selection.end = Math.max(from, to);
		repaint();
	}

	DElement getRefNode(String ref)
	{
		NodeList anchors = doc.getElementsByTagName("a");
		for (int i = 0; i < anchors.getLength(); i++)
			if (ref.equals(((DElement) anchors.item(i)).getAttribute("name")))
				return (DElement) anchors.item(i);
		return (DElement) doc.getElementById(ref);
	}

	boolean refExists(String ref)
	{
		return getRefNode(ref) != null;
	}

	/** The document y of the anchor or element of that name, -1 when it has no box. */
	int getRefPos(String ref)
	{
		DElement e = getRefNode(ref);
		if (e == null || e.hack_box == null)
			return -1;
		Rectangle r = new Rectangle();
		e.hack_box.findBoundingBox(r);
		return r.y;
	}

	/** Scrolls to the reference once the layout is valid. */
	void setWaitForRef(String ref)
	{
		waitForRef = ref;
		if (isLayoutValid())
			validateLayout();
	}

	/** Scrolls to y after the next layout, or now when it is valid. */
	void setPresetScrollPos(int y)
	{
		presetScroll = y;
		if (isLayoutValid())
			validateLayout();
	}

	void setLayoutZoom(int percent)
	{
		matcher.zoom = percent;
		builtVersion = -1;
		validateLayout();
	}

	/** The element's style under the condition, null when no rule of that condition fits. */
	CSSAttribs getDynamicStyle(CSSBox box, int condition)
	{
		if (box.element == null || condition != 0 && (box.dynamic & condition) == 0)
			return null;
		return matcher.computeStyle(box.element, box.parentBox == null ? null : box.parentBox.css, condition);
	}

	/** A list of boxes in which an inline box can be replaced by its block. */
	static class BoxList extends Vector<CSSBox>
	{
		void substitute(CSSBox old, CSSBox box)
		{
			int i = indexOf(old);
			if (i >= 0)
				set(i, box);
		}
	}
}

/*
 * Lays out, hit-tests and paints an inline box whose children form a singly linked list through
 * first, last and each child's next. calcBreaks sets totalWidth to the left extra (margin, border
 * and padding for type 0, text_indent otherwise), plus every child's width, plus the right extra,
 * and records each child's left offset in ox. getBreaks, getBoxAt, getChunkDescentAscent and
 * paintChildren walk the children left to right on that same horizontal axis, so calcBreaks must
 * run first. Adding a type 1 child turns the box into a BlockBox that takes its place in the
 * parent, in the layout's boxList and in substBoxes. Dynamic styles replace the css object on
 * events and request a repaint.
 */
package ice.pilots.html4;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

class InlineBox extends CSSBox
{
	// offset applied for relative positioning
	int relX, relY;

	/**
	 * addChild appends at last, so the list must keep the rule that first is null exactly when
	 * last is null.
	 */
	protected CSSBox first; // first child
	protected CSSBox last; // last child

	/**
	 * dynamic is stored so that applyDynamicStyle handles events itself only while it is positive.
	 */
	InlineBox(DElement elem,CSSAttribs css,CSSLayout layout,byte dynamic)
	{
		super(elem,css,layout);
		this.dynamic=dynamic;

		last=null; first=null;
	}

	CSSBox getLast()
	{
		return last;
	}

	/**
	 * Each child's next is read before that child is disposed, so the walk does not depend on the
	 * child's state after disposal; the element's hack_box back-link is cleared last.
	 */
	void dispose()
	{
		CSSBox nextChild;
		for (CSSBox child=first;child!=null;child=nextChild)
		{
			nextChild=child.next;
			child.dispose();
		}
		last=null; first=null;

		super.dispose();

		DElement elem=element;
		if (elem!=null)
		{
			elem.hack_box=null;
			element=null;
		}
	}

	DNode getDomNode()
	{
		return element;
	}

	int getType()
	{
		return 0;
	}

	/**
	 * When not recursive the children are always updated and this box's own visibility is left
	 * alone; when recursive they are updated only if setVisibility returns true.
	 */
	void propagateVisibility(byte newVis,boolean recursive)
	{
		if ((recursive)?setVisibility(newVis):true)
		{
			CSSBox topchild=first;
			while (topchild!=null)
			{
				topchild.propagateVisibility(newVis,true);
				topchild=topchild.next;
			}
		}
	}

	CSSBox getFirstChild()
	{
		return first;
	}

	// to use when an inline element needs to contain block-level element(s)
	BlockBox inline2Block()
	{
		// This changes the shared css object before the BlockBox is built from it, so this box and
		// the new box both see display 41.
		css.display=41;

		BlockBox conv=new BlockBox(element,css,cssLayout,dynamic);
		// The element now points at the new box, so later lookups through hack_box reach it
		// instead of this one.
		conv.element.hack_box=conv;

		// transfer pointers
		conv.parentBox=parentBox;
		conv.first=first;
		conv.last=last;
		conv.next=next;
		// correct parent pointer for new children
		CSSBox child=conv.first;
		while (child!=null)
		{
			child.setParentBox(conv);
			child=child.next;
		}

		// collect the parent's children, with the new box in place of this one
		CSSBox parentBox=this.parentBox;
		// Each sibling is unlinked (next set to null) while it is collected, because the list is
		// rebuilt through addChild, which rewrites next; conv takes this box's slot.
		CSSBox sibling=parentBox.getFirstChild();
		Vector addlist=new Vector();
		while(sibling!=null)
		{
			CSSBox nextSibling=sibling.next;
			sibling.next=null;

			if (sibling==this)
				sibling=conv;

			addlist.addElement(sibling);
			sibling=nextSibling;
		}

		// change parent's children list:
		// add all children
		if (parentBox instanceof InlineBox)
		{
			InlineBox pbox=((InlineBox)parentBox);
			pbox.last=null;
			pbox.first=null;
		}
		// The parent is re-read from each addChild result, because adding the block-type conv may
		// turn an inline parent into a BlockBox, and later siblings must go to that box.
		for(int i=0;i<addlist.size();i++)
			parentBox=parentBox.addChild((CSSBox)addlist.elementAt(i));

		// this info is no more necessary
		last=null;
		first=null;
		this.parentBox=null;

		// substitute in layout's boxes list
		cssLayout.boxList.substitute(this,conv);
		// record which boxes were substituted
		cssLayout.substBoxes.put(this,conv);
		return conv;
	}

	// append a child; an inline box receiving a block child is converted
	// to a block box first
	CSSBox addChild(CSSBox box)
	{
		// The return value is the box that actually holds the child: a new BlockBox when an inline
		// box receives a type 1 child, otherwise this. Callers must continue with it.
		if (box.getType()==1 && !(this instanceof BlockBox))
		{
			BlockBox ret=inline2Block();
			ret.addChild(box);
			return ret;
		}

		// add to end of children
		if (first==null)
		{
			// With an empty list last is null, so this leaves the new box's next as null.
			box.next=last;
			last=box;
			// the new box is the first child
			first=last;
		}
		else
		{
			// The new box inherits whatever followed last (normally null), and last then moves to
			// it.
			box.next=last.next;
			last.next=box;
			last=box;
		}

		box.setParentBox(this);
		return this;
	}

	void findAbsolutePosition(Point pos)
	{
		// Type 0 boxes add their left margin, border and padding plus the relative offset; other
		// types add only text_indent, and the parents are then handled by super.
		if (getType()==0)
		{
			pos.x+=css.margin_left+css.border_left_width+css.padding_left;
			pos.x+=relX;
			pos.y+=relY;
		}
		else
			pos.x+=css.text_indent;

		super.findAbsolutePosition(pos);
	}

	void findBoundingBox(Rectangle bbox)
	{
		DNode dom=getDomNode();
		// An element with name id 73 and no DOM children gets a zero-sized rectangle at its
		// absolute position.
		if (getType()==0 && getDomNode().getNameId()==73
				&& dom.getFirstChild()==null)
		{
			// empty element: zero-sized box at its position
			Point pos=new Point();
			this.findAbsolutePosition(pos);
			bbox.x=pos.x; bbox.y=pos.y;
			bbox.width=0;
			bbox.height=0;
			return;
		}

		// Find nearest containing block (recalculating the x-offset
		// within the block).
		int offset=0;

		CSSBox box=this;
		// The walk stops at the first type 1 ancestor. If the root is reached first, bbox is left
		// unchanged.
		while (box.parentBox!=null)
		{
			if (box.getType()==0)
			{
				// ox: "real" X offset of inline elems within block
				offset+=box.css.margin_left+box.css.border_left_width
						+box.css.padding_left+box.ox;
			}
			else
			{
				offset+=box.css.text_indent;
			}

			if (box.getType()==1)
			{
				// Containing block found.
				BlockBox block=(BlockBox)box;
				block.recordBoundingBoxForInline(bbox,offset,totalWidth);
				// A zero width means nothing was recorded for this inline, so the block's own
				// bounding box is used instead.
				if (bbox.width==0)
				{
					// this is an empty box
					bbox.x=bbox.y=bbox.width=bbox.height=0;
					block.findBoundingBox(bbox);
					return;
				}
				else
				{
					// For block positions other than 126 and 6, the block's parent's absolute
					// position and this box's relative offset are added.
					if (block.css.position!=126 &&
							block.css.position!=6)
					{
						// add the absolute position of the block's parent
						Point blockPos=new Point();
						if (block.parentBox!=null)
							block.parentBox.findAbsolutePosition(blockPos);
						bbox.x+=blockPos.x;
						bbox.y+=blockPos.y;

						bbox.x+=relX;
						bbox.y+=relY;
					}
				}

				return;
			}

			box=box.parentBox;
		}
	}

	CSSBox getBoxAt(int x,int y,Point inBoxCoord)
	{
		int xpos=0;

		if (getType()==0)
			xpos+=css.margin_left+css.border_left_width+css.padding_left;
		else
			xpos+=css.text_indent;

		// Children with position 125 are skipped and take up no width. For example, with xpos 5
		// and child widths 10 and 20, x=18 falls in the second child and is passed to it as 3. A
		// null result ends the search and falls back to super.
		for (CSSBox child=first;child!=null;child=child.next)
			if (child.css.position!=125)
			{
				if (x>=xpos)
					if (x<xpos+child.totalWidth)
					{
						CSSBox ret=child.getBoxAt(x-xpos,y,inBoxCoord);
						if (ret==null)
							break;
						else
							return ret;
					}

				xpos+=child.totalWidth;
			}

		return super.getBoxAt(x,y,inBoxCoord);
	}

	// change this box's style; for conditions 0 and 4 also the inline children
	final protected boolean changeDynamicStyle(int condition)
	{
		// A null style means no change applies, so false is returned and css is kept. Conditions 0
		// and 4 also cascade to inline children, whose results are ignored.
		CSSAttribs newcss=cssLayout.getDynamicStyle(this,condition);
		if (newcss==null)
			return false;

		css=newcss;
		if (condition==0 || condition==4)
		{
			CSSBox topchild=first;
			while (topchild!=null)
			{
				if (topchild instanceof InlineBox)
					((InlineBox)topchild).changeDynamicStyle(condition);

				topchild=topchild.next;
			}
			return true;
		}

		return true;
	}

	void applyDynamicStyle(int event)
	{
		if (dynamic>0)
		{
			if (event==5)
			{
				if (changeDynamicStyle(1))
					reqRepaint();
			}
			else if (event==3)
			{
				if (changeDynamicStyle(2))
					reqRepaint();
			}
			else if (event==4)
			{
				// Event 4 tries condition 1 first and falls back to condition 0 only if no style
				// exists for condition 1.
				if (changeDynamicStyle(1))
					reqRepaint();
				else if (changeDynamicStyle(0))
					reqRepaint();
			}
			else if (event==21)
			{
				if (changeDynamicStyle(4))
					reqRepaint();
			}
			else if (event==7 ||
					event==22)
			{
				// A non-negative css.cursor means this box set a cursor, so the pane's cursor is
				// reset before the style reverts.
				if (css.cursor>=0)
				{
					cssLayout.docPane.setCursor(Cursor.DEFAULT_CURSOR);
				}

				if (changeDynamicStyle(0))
					reqRepaint();
			}

			return;
		}

		super.applyDynamicStyle(event);
	}

	int calcBreaks()
	{
		int rightExtra=0;

		// Example: left extras 2+1+3 give 6; children of width 10 and 20 get ox 6 and 16; right
		// extras of 4 give a totalWidth of 40. The result is the sum of the children's break
		// counts.
		totalWidth=0;
		numBreaks=0;

		if (getType()==0)
		{
			totalWidth+=css.margin_left+css.border_left_width+css.padding_left;
			rightExtra+=css.margin_right+css.border_right_width+css.padding_right;
		}
		else
			totalWidth+=css.text_indent;

		CSSBox child=first;
		while (child!=null)
		{
			numBreaks+=child.calcBreaks();
			child.ox=totalWidth; // Used in InlineBox.findBoundingBox()
			totalWidth+=child.totalWidth;
			child=child.next;
		}

		totalWidth+=rightExtra;

		return numBreaks;
	}

	// return breaks relative to my coordinate system
	int getBreaks(int[] breaks,int pos)
	{
		int x_pos=0;

		if (getType()==0)
			x_pos+=css.margin_left+css.border_left_width+css.padding_left;
		else
			x_pos+=css.text_indent;

		int base_x_pos=x_pos;

		CSSBox child=first;
		while (child!=null)
		{
			int hereBreaks=child.getBreaks(breaks,pos);
			int start=0;

			// If the first child's first break is at 0 and there is leading space, that break is
			// not shifted, so it stays at the very start of this box.
			if (child==first)
				if (base_x_pos>0)
					if (hereBreaks>0)
						if (breaks[pos]==0)
							start=1;

			for(int i=start;i<hereBreaks;i++)
			{
				// Negative entries are shifted away from zero, so their sign survives the offset.
				if (breaks[pos+i]>=0)
					breaks[pos+i]+=x_pos;
				else
					breaks[pos+i]-=x_pos;
			}

			x_pos+=child.totalWidth;
			pos+=hereBreaks;

			child=child.next;
		}

		// This returns the count stored by calcBreaks, so the two must agree about the children.
		return numBreaks;
	}

	/**
	 * The result packs descent into the high 16 bits and ascent into the low 16 bits; for example
	 * (3<<16)+12 means descent 3 and ascent 12.
	 */
	int getChunkDescentAscent(int x,int width)
	{
		boolean isInline=(getType()==0);
		int xpos=0;

		if (isInline)
		{
			xpos+=css.margin_left+css.border_left_width+css.padding_left;

			if (x+width<=xpos)
				return 0;
		}
		else
		{
			xpos+=css.text_indent;

			if (x+width<=xpos)
				return 0;
		}

		CSSBox child=first;
		int desc=0, asc=0;

		// skip left part
		while (child!=null)
		{
			// Children that end at or before x are skipped; a zero-width child that starts exactly
			// at x is kept.
			if (xpos+child.totalWidth>x || (xpos==x && child.totalWidth==0))
				break;

			xpos+=child.totalWidth;
			child=child.next;
		}

		if (child==null)
			return 0;

		int x_new=x-xpos;
		int w_new=child.totalWidth-x_new;

		// clip remaining part of child element
		if (w_new>width)
			w_new=width;

		// For vertical_align_type 16 the largest full child height becomes the ascent and the
		// descent stays 0.
		if (isInline && css.vertical_align_type==16)
		{
			// whole height is reported as ascent
			int ca=child.getChunkDescentAscent(x_new,w_new);
			int chunk_desc=(ca>>16);
			int chunk_asc=(ca&0xFFFF);

			asc=chunk_desc+chunk_asc;

			// clip rendering to <width> and continue with next children

			int rest_width=width-w_new;
			CSSBox achild=child.next;
			while (rest_width>0 && achild!=null)
			{
				int awidth=achild.totalWidth;
				if (awidth>rest_width)
					awidth=rest_width;

				ca=achild.getChunkDescentAscent(0,awidth);
				chunk_desc=(ca>>16);
				chunk_asc=(ca&0xFFFF);

				if (chunk_asc+chunk_desc>asc)
				{
					asc=chunk_asc+chunk_desc;
				}

				rest_width-=awidth;
				achild=achild.next;
			}
		}
		else if (isInline && css.vertical_align_type==17)
		{
			int ca=child.getChunkDescentAscent(x_new,w_new);
			desc=(ca>>16);
			int top=desc+(ca&0xFFFF);

			int rest_width=width-w_new;
			CSSBox achild=child.next;
			while (rest_width>0 && achild!=null)
			{
				int awidth=achild.totalWidth;
				if (awidth>rest_width)
					awidth=rest_width;

				ca=achild.getChunkDescentAscent(0,awidth);
				int chunk_desc=(ca>>16);
				int chunk_asc=(ca&0xFFFF);

				if (chunk_asc+chunk_desc>top)
					top=chunk_desc+chunk_asc;

				rest_width-=awidth;
				achild=achild.next;
			}

			// For type 17 the descent comes from the first child, and the ascent is set so that
			// the total equals the tallest child's height.
			asc=top-desc;
		}
		else
		{
			// find desc. and asc. of first child
			int ca=child.getChunkDescentAscent(x_new,w_new);
			desc=(ca>>16);
			asc=(ca&0xFFFF);

			// clip rendering to <width> and continue with next children
			int rest_width=width-w_new;
			CSSBox achild=child.next;
			while (rest_width>0 && achild!=null)
			{
				int awidth=achild.totalWidth;
				if (awidth>rest_width)
					awidth=rest_width;

				ca=achild.getChunkDescentAscent(0,awidth);
				int chunk_desc=(ca>>16);
				int chunk_asc=(ca&0xFFFF);

				// In the default case ascent and descent are maximised separately across the
				// clipped children.
				if (chunk_asc>asc)
					asc=chunk_asc;
				if (chunk_desc>desc)
					desc=chunk_desc;

				rest_width-=awidth;
				achild=achild.next;
			}
		}

		return (desc<<16)+asc;
	}

	void paintChunk(Graphics g,int chunk_x,int width,int descent,int ascent)
	{
		Graphics g0=g;
		// eventually draw box
		if ((css.misc&1)!=0)
		{
			// Translating a copy made by create leaves the caller's Graphics untouched for its
			// later siblings.
			if (relX!=0 || relY!=0)
			{
				// translate a copy of the graphics context by the relative offset
				g=g.create();
				g.translate(relX,relY);
			}

			Rectangle paneBox=g.getClipBounds();

			int extra_padd_border_left=0;
			int extra_padd_border_right=0;

			// account for "left" and "right" extra space
			if (chunk_x==0)
				extra_padd_border_left=css.margin_left;

			if (chunk_x+width==totalWidth)
				extra_padd_border_right=css.margin_right;

			int p_x=chunk_x+extra_padd_border_left;
			int p_y=-css.padding_top-css.border_top_width;
			int p_width=width-extra_padd_border_left-extra_padd_border_right;
			// The border rectangle reaches above the ascent by the top padding and border, and
			// below the descent by the bottom padding and border; the background covers only
			// ascent+descent.
			int p_height=-p_y+ascent+descent
					+css.padding_bottom+css.border_bottom_width;

			paintBackground(g,paneBox,p_x,0,p_width,ascent+descent,0);

			paintBorders(g,paneBox,
					p_x,p_y,		//pos. x,y
					p_width,p_height,	// total w,h
					css.border_top_width>0
							&& css.border_top_style!=8,
					css.border_bottom_width>0
							&& css.border_bottom_style!=8,
					css.border_left_width>0
							&& css.border_left_style!=8
							&& chunk_x==0,
					css.border_right_width>0
							&& css.border_right_style!=8
							&& chunk_x+width==totalWidth);
		}

		paintChildren(g,chunk_x,width,descent,ascent);
		if (g!=g0)
			g.dispose();
	}

	protected void paintChildren(Graphics g,int chunk_x,int width,int descent,int ascent)
	{
		int xpos=0;
		int xend=0;

		if (getType()==0)
		{
			xpos+=css.margin_left+css.border_left_width+css.padding_left;
			xend+=css.margin_right+css.border_right_width+css.padding_right;

			if (chunk_x+width<=xpos)
				return;
		}
		else
		{
			xpos+=css.text_indent;
			if (chunk_x+width<=xpos)
				return;
		}

		// The right extra is trimmed only on the final chunk and the left extra only on the first.
		// For example, with left extras of 6 and a first chunk of width 30, 24 remains for the
		// children.
		if (chunk_x+width==totalWidth)
			width-=xend;

		if (chunk_x==0)
			width-=xpos;

		CSSBox child=first;

		int child_left=xpos;
		int child_right;

		// skip left part
		while (child!=null)
		{
			if (child_left+child.totalWidth>chunk_x)
				break;
			child_left+=child.totalWidth;
			child=child.next;
		}

		if (child==null)
			return;

		// The first visible child is painted from its offset into the chunk; the children after it
		// start at 0 and are clipped to the remaining width.
		int x_new=chunk_x-child_left;
		if (x_new<0)
			x_new=0;

		int w_new=child.totalWidth-x_new;

		// clip remaining part of child element
		if (w_new>width)
			w_new=width;

		// render first part
		OutlinePainter outlinePainter=cssLayout.outlinePainter;
		// Each child paints in its own coordinates, so the context is shifted by the child's left
		// edge and shifted back afterwards.
		outlinePainter.translate(g,child_left,0);
		child.paintChunk(g,x_new,w_new,descent,ascent);
		outlinePainter.translate(g,-child_left,0);

		child_right=child_left+child.totalWidth;

		// clip rendering to <width> and continue with next children

		int rest_width=width-w_new;
		// nothing left to paint
		if (rest_width<=0)
			return;

		CSSBox achild=child.next;
		while (achild!=null)
		{
			int awidth=achild.totalWidth;
			if (awidth>rest_width)
				awidth=rest_width;

			outlinePainter.translate(g,child_right,0);
			achild.paintChunk(g,0,awidth,descent,ascent);
			outlinePainter.translate(g,-child_right,0);

			rest_width-=awidth;
			if (rest_width<=0)
				break;

			child_right+=awidth;
			achild=achild.next;
		}
	}
}

/*
 * A panel that shows either its pilot's page or a frameset. beginFrameset, addFramesetChild and
 * endFrameset build nested framesets on a stack, and the outermost one replaces the page. The id
 * is unique per process and is the storm's registry key. The name given to the constructor is what
 * findViewport matches.
 */
package ice.storm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Stack;

import javax.swing.JPanel;

/** A panel that shows a pilot's page, or a frameset of other viewports. */
public class Viewport extends JPanel
{
    /**
     * Shared by all viewports and incremented under the class lock, so ids run viewport1,
     * viewport2 and so on without repeats across threads.
     */
    private static int counter;
    private final String id;
    private Pilot pilot;
    private Component page;
    private final Stack<Frameset> framesets = new Stack<>();

    public Viewport()
    {
        this(null);
    }

    public Viewport(String name)
    {
        super(new BorderLayout());
        synchronized (Viewport.class) {
            id = "viewport" + (++counter);
        }
        setName(name);
    }

    public String getId()
    {
        return id;
    }

    public Pilot getPilot()
    {
        return pilot;
    }

    /** scrolling, marginwidth, marginheight, encoding. */
    public void setProperty(String name, Object value)
    {
        // Values are kept as Swing client properties, which pilots read through
        // getViewportProperty.
        putClientProperty(name, value);
    }

    public Object getProperty(String name)
    {
        return getClientProperty(name);
    }

    void setPilot(Pilot pilot, Component page)
    {
        this.pilot = pilot;
        this.page = page;
        // Puts the new page in place at once, dropping anything shown before.
        show(null);
    }

    void show(Component frames)
    {
        // With no frames and no page, the panel is left empty.
        removeAll();
        Component c = frames != null ? frames : page;
        if (c != null) add(c, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    /** dir 1: cells side by side with the widths in cols; dir 2: stacked with the heights in rows. */
    public void beginFrameset(int[] rows, int[] rowTypes, int[] cols, int[] colTypes, int dir, FramesDivider divider)
    {
        // Any dir other than 1 stacks the cells vertically, using rows and rowTypes.
        Frameset f = dir == 1 ? new Frameset(cols, colTypes, true) : new Frameset(rows, rowTypes, false);
        // The first frameset fills the viewport. A later one becomes a cell of the innermost open
        // frameset.
        if (framesets.isEmpty()) show(f);
        else framesets.peek().addCell(f, divider);
        framesets.push(f);
    }

    /** @return false when the frameset is full */
    public boolean addFramesetChild(Viewport v, FramesDivider divider)
    {
        // Also returns false when no frameset is open. Children beyond the declared sizes are
        // dropped.
        return !framesets.isEmpty() && framesets.peek().addCell(v, divider);
    }

    public void endFrameset()
    {
        // An extra endFrameset is ignored.
        if (!framesets.isEmpty()) framesets.pop();
    }

    /** Lays its cells out along one axis, with a divider before each cell but the first. */
    static class Frameset extends JPanel
    {
        /**
         * One size and one size type per cell, as sizes() reads them. The array length fixes how
         * many cells fit.
         */
        private final int[] values, types;
        final boolean horizontal;
        private final Component[] cells;
        /**
         * The divider at index i sits before cell i, so index 0 stays empty.
         */
        private final FramesDivider[] dividers;
        private int count;
        /**
         * Pixel sizes taken at the first drag. From then on they replace the computed sizes.
         */
        private int[] dragged;

        Frameset(int[] values, int[] types, boolean horizontal)
        {
            super(null);
            this.values = values;
            this.types = types;
            this.horizontal = horizontal;
            cells = new Component[values.length];
            dividers = new FramesDivider[values.length];
        }

        boolean addCell(Component c, FramesDivider d)
        {
            if (count == cells.length) return false;
            // The first cell never gets a divider, and a divider with no component is skipped.
            if (count > 0 && d != null && d.comp != null) {
                d.frameset = this;
                d.index = count;
                dividers[count] = d;
                add(d.comp);
            }
            cells[count++] = c;
            add(c);
            return true;
        }

        private int extent(Component c)
        {
            return horizontal ? c.getWidth() : c.getHeight();
        }

        /** Pixel sizes from pixels (0), percents (1) and relative shares (2). */
        private int[] sizes(int total)
        {
            // Example: with total=500, values {100, 20, 1, 3} and types {0, 1, 2, 2}, cell 0 takes
            // 100 and cell 1 takes 20% = 100. That leaves rest=300 and weights=4, so cell 2 gets
            // 300*1/4 = 75 and cell 3 gets 300*3/4 = 225. A relative value below 1 counts as 1. A
            // negative rest gives 0.
            int[] s = new int[count];
            int rest = total, weights = 0;
            for (int i = 0; i < count; i++) {
                if (types[i] == 2) weights += Math.max(values[i], 1);
                else rest -= s[i] = types[i] == 1 ? total * values[i] / 100 : values[i];
            }
            for (int i = 0; i < count; i++) {
                if (types[i] == 2) s[i] = Math.max(0, rest * Math.max(values[i], 1) / weights);
            }
            return s;
        }

        public void doLayout()
        {
            int total = extent(this);
            // Divider thickness is taken out before sizing, so percents and shares apply only to
            // the space left for cells.
            for (int i = 1; i < count; i++) {
                if (dividers[i] != null) total -= dividers[i].thickness;
            }
            int[] s = dragged != null ? dragged : sizes(total);
            int pos = 0;
            for (int i = 0; i < count; i++) {
                if (dividers[i] != null) {
                    place(dividers[i].comp, pos, dividers[i].thickness);
                    pos += dividers[i].thickness;
                }
                // Any rounding loss goes to the last cell. When dragged is in use, that array's
                // last entry is overwritten as well.
                if (i == count - 1) s[i] = Math.max(0, extent(this) - pos); // the last cell takes what is left
                place(cells[i], pos, s[i]);
                pos += s[i];
            }
        }

        private void place(Component c, int pos, int size)
        {
            if (horizontal) c.setBounds(pos, 0, size, getHeight());
            else c.setBounds(0, pos, getWidth(), size);
        }

        /** Moves the border before cell i by delta pixels. @return the move made */
        int drag(int i, int delta)
        {
            // The first drag snapshots the current pixel extents, so later layouts keep the
            // dragged sizes.
            if (dragged == null) {
                dragged = new int[count];
                for (int j = 0; j < count; j++) dragged[j] = extent(cells[j]);
            }
            // The move is clamped so neither neighbour goes below 0. For example, with sizes 100
            // and 50, a delta of 80 becomes 50 and a delta of -150 becomes -100. i is never 0,
            // because only cells after the first have dividers.
            delta = Math.max(-dragged[i - 1], Math.min(delta, dragged[i]));
            dragged[i - 1] += delta;
            dragged[i] -= delta;
            revalidate();
            repaint();
            return delta;
        }
    }
}

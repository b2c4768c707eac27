package ice.storm;

import java.awt.Component;

/** The scrolled pane that shows a document. */
public interface DocPane
{
    int getPaneWidth();

    int getPaneHeight();

    void setScrollPosition(int x, int y);

    int getScrollX();

    int getScrollY();

    void updateScrollbars(boolean rtl);

    /** A java.awt.Cursor type. */
    void setCursor(int cursorType);

    Component createFramesDividerComponent();
}

/* Stand-in for the host POS program's ScrollableFlowPanel (not the real host code). */
package com.telvelix.swing;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A panel that flows its components in rows as wide as the scroll pane showing it, and scrolls
 * vertically.
 */
public class ScrollableFlowPanel extends JPanel implements Scrollable {
	private static final int UNIT_INCREMENT = 20;

	public ScrollableFlowPanel(int align) {
		super(new WrapLayout(align));
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return UNIT_INCREMENT;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}

/* Stand-in for the host POS program's PosScrollPane (not the real host code). */
package com.telvelix.swing;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * A scroll pane that moves in steps large enough for a finger on a touch screen.
 */
public class PosScrollPane extends JScrollPane {
	private static final int UNIT_INCREMENT = 20;

	public PosScrollPane(Component view) {
		this(view, VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	public PosScrollPane(Component view, int verticalPolicy, int horizontalPolicy) {
		super(view, verticalPolicy, horizontalPolicy);
		getVerticalScrollBar().setUnitIncrement(UNIT_INCREMENT);
		getHorizontalScrollBar().setUnitIncrement(UNIT_INCREMENT);
	}
}

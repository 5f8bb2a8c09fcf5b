/* Stand-in for the host POS program's HorizontalTouchScrollPanel (not the real host code). */
package com.telvelix.swing;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class HorizontalTouchScrollPanel extends JPanel {

	public HorizontalTouchScrollPanel(LayoutManager layout) {
		super(layout);
	}
}

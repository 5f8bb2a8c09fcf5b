/* Stand-in for the host POS program's TransparentPanel (not the real host code). */
package com.telvelix.swing;

import javax.swing.JPanel;

/**
 * A panel that paints no background of its own.
 */
public class TransparentPanel extends JPanel {

	public TransparentPanel() {
		setOpaque(false);
	}
}

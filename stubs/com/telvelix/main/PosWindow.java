/* Stand-in for the host POS program's PosWindow (not the real host code). */
package com.telvelix.main;

import java.awt.Toolkit;

import javax.swing.JFrame;

/**
 * The POS main window.
 */
public class PosWindow extends JFrame {

	public PosWindow() {
		super("POS"); //$NON-NLS-1$
		setIconImage(Application.getApplicationIcon().getImage());
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(Toolkit.getDefaultToolkit().getScreenSize());
	}
}

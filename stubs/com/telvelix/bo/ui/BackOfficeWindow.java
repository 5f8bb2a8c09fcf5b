/* Stand-in for the host POS program's BackOfficeWindow (not the real host code). */
package com.telvelix.bo.ui;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

/**
 * The one back-office window: a menu bar, a tabbed pane for the views the menus open, and an empty
 * "Floor Plan" menu a plug-in fills and puts on the menu bar.
 */
public class BackOfficeWindow extends JFrame {
	private static BackOfficeWindow instance;

	private final JMenuBar menuBar = new JMenuBar();
	private final JMenu floorPlanMenu = new JMenu("Floor Plan"); //$NON-NLS-1$
	private final JTabbedPane tabbedPane = new JTabbedPane();

	private BackOfficeWindow() {
		super("Back Office"); //$NON-NLS-1$
		setJMenuBar(menuBar);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
	}

	public static synchronized BackOfficeWindow getInstance() {
		if (instance == null) {
			instance = new BackOfficeWindow();
		}
		return instance;
	}

	public JMenuBar getBackOfficeMenuBar() {
		return menuBar;
	}

	public JMenu getFloorPlanMenu() {
		return floorPlanMenu;
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}
}

/* Stand-in for the host POS program's RootView (not the real host code). */
package com.telvelix.ui.views.order;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * The POS window's content: one view at a time, chosen by name.
 */
public class RootView extends JPanel {

	public static final String HOME_VIEW = "HOME_VIEW"; //$NON-NLS-1$
	public static final String ORDER_VIEW = "ORDER_VIEW"; //$NON-NLS-1$

	private static RootView instance;

	private final CardLayout cardLayout = new CardLayout();

	private RootView() {
		setLayout(cardLayout);
		addView(ORDER_VIEW, OrderView.getInstance());
	}

	public static synchronized RootView getInstance() {
		if (instance == null) {
			instance = new RootView();
		}
		return instance;
	}

	public void addView(String name, Component view) {
		add(view, name);
	}

	public void showView(String name) {
		cardLayout.show(this, name);
	}
}

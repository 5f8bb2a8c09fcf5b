/* Stand-in for the host POS program's OrderInfoDialog (not the real host code). */
package com.telvelix.ui.views;

import com.telvelix.main.Application;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows an OrderInfoView, with a button that closes it.
 */
public class OrderInfoDialog extends JDialog {

	public OrderInfoDialog(OrderInfoView view) {
		super(Application.getPosWindow(), "Guest check", true); //$NON-NLS-1$
		add(new JScrollPane(view));
		JButton closeButton = new JButton("Close"); //$NON-NLS-1$
		closeButton.addActionListener(e -> dispose());
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(closeButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}
}

/* Stand-in for the host POS program's DetailsInfoDialog (not the real host code). */
package com.telvelix.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Shows a message with its details below it. */
public class DetailsInfoDialog extends POSDialog {

	public DetailsInfoDialog(String message, String details) {
		setTitle("Information"); //$NON-NLS-1$
		JLabel messageLabel = new JLabel(message);
		messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(messageLabel, BorderLayout.NORTH);

		JTextArea detailsArea = new JTextArea(details);
		detailsArea.setEditable(false);
		detailsArea.setLineWrap(true);
		detailsArea.setWrapStyleWord(true);
		JScrollPane scrollPane = new JScrollPane(detailsArea);
		scrollPane.setPreferredSize(new Dimension(450, 200));
		add(scrollPane, BorderLayout.CENTER);

		JButton okButton = new JButton("OK"); //$NON-NLS-1$
		okButton.addActionListener(e -> dispose());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}
}

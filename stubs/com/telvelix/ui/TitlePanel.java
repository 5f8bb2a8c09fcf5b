/* Stand-in for the host POS program's TitlePanel (not the real host code). */
package com.telvelix.ui;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A dialog's heading: one line of large, centred text.
 */
public class TitlePanel extends JPanel {
	private final JLabel titleLabel = new JLabel("", SwingConstants.CENTER); //$NON-NLS-1$

	public TitlePanel() {
		super(new BorderLayout());
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 20f));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(titleLabel);
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}
}

/* Stand-in for the host POS program's QwertyKeyPad (not the real host code). */
package com.telvelix.swing;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXCollapsiblePane;

/**
 * An on-screen keyboard that can be folded away. Its keys type into the text field that has the
 * focus; the keys themselves never take the focus.
 */
public class QwertyKeyPad extends JXCollapsiblePane {
	private static final String[] ROWS = { "1234567890", "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private static final String SPACE = "Space"; //$NON-NLS-1$
	private static final String BACKSPACE = "\u2190"; //$NON-NLS-1$
	private static final String ENTER = "Enter"; //$NON-NLS-1$

	public QwertyKeyPad() {
		setLayout(new GridLayout(ROWS.length + 1, 1, 2, 2));
		for (String row : ROWS) {
			JPanel rowPanel = new JPanel(new GridLayout(1, 0, 2, 2));
			for (char key : row.toCharArray()) {
				rowPanel.add(createKey(String.valueOf(key)));
			}
			add(rowPanel);
		}
		JPanel lastRow = new JPanel(new GridLayout(1, 0, 2, 2));
		lastRow.add(createKey(BACKSPACE));
		lastRow.add(createKey(SPACE));
		lastRow.add(createKey(ENTER));
		add(lastRow);
	}

	private JButton createKey(String text) {
		JButton key = new JButton(text);
		key.setFocusable(false);
		key.addActionListener(e -> type(text));
		return key;
	}

	private void type(String key) {
		Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (!(focusOwner instanceof JTextComponent)) {
			return;
		}
		JTextComponent textComponent = (JTextComponent) focusOwner;
		switch (key) {
			case BACKSPACE:
				String text = textComponent.getText();
				if (!text.isEmpty()) {
					textComponent.setText(text.substring(0, text.length() - 1));
				}
				break;
			case SPACE:
				textComponent.replaceSelection(" "); //$NON-NLS-1$
				break;
			case ENTER:
				if (textComponent instanceof JTextField) {
					((JTextField) textComponent).postActionEvent();
				}
				break;
			default:
				textComponent.replaceSelection(key.toLowerCase());
		}
	}
}

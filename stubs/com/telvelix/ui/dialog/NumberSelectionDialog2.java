/* Stand-in for the host POS program's NumberSelectionDialog2 (not the real host code). */
package com.telvelix.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A number pad. OK accepts the typed number when it fits the floating-point and negative-input
 * settings; Cancel leaves the value as it was.
 */
public class NumberSelectionDialog2 extends POSDialog {
	private final JLabel captionLabel = new JLabel();
	private final JTextField valueField = new JTextField();
	private final JButton dotButton = new JButton("."); //$NON-NLS-1$
	private final JButton minusButton = new JButton("-"); //$NON-NLS-1$
	private boolean floatingPoint = true;
	private boolean allowNegativeInput = true;
	private double value;
	/** True while the field still shows the given value; the first key then replaces it. */
	private boolean showingGivenValue;

	public NumberSelectionDialog2() {
		setCanceled(true);
		valueField.setHorizontalAlignment(JTextField.RIGHT);
		valueField.setFont(valueField.getFont().deriveFont(Font.BOLD, 20f));

		JPanel north = new JPanel(new BorderLayout(5, 5));
		north.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		north.add(captionLabel, BorderLayout.NORTH);
		north.add(valueField, BorderLayout.CENTER);
		add(north, BorderLayout.NORTH);

		JPanel pad = new JPanel(new GridLayout(4, 4, 5, 5));
		pad.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
		String[] keys = { "7", "8", "9", "4", "5", "6", "1", "2", "3", "0" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		for (String key : keys) {
			pad.add(createKey(new JButton(key)));
		}
		pad.add(createKey(dotButton));
		pad.add(createKey(minusButton));

		JButton clearButton = new JButton("CLEAR"); //$NON-NLS-1$
		clearButton.addActionListener(e -> valueField.setText("")); //$NON-NLS-1$
		pad.add(clearButton);
		JButton okButton = new JButton("OK"); //$NON-NLS-1$
		okButton.addActionListener(e -> doOk());
		pad.add(okButton);
		JButton cancelButton = new JButton("CANCEL"); //$NON-NLS-1$
		cancelButton.addActionListener(e -> dispose());
		pad.add(cancelButton);
		add(pad, BorderLayout.CENTER);
	}

	private JButton createKey(JButton button) {
		button.setPreferredSize(new Dimension(70, 55));
		button.addActionListener(e -> {
			String text = showingGivenValue ? "" : valueField.getText(); //$NON-NLS-1$
			showingGivenValue = false;
			valueField.setText(text + button.getText());
		});
		return button;
	}

	private void doOk() {
		double typed;
		try {
			String text = valueField.getText().trim();
			typed = floatingPoint ? Double.parseDouble(text) : Long.parseLong(text);
		} catch (NumberFormatException e) {
			POSMessageDialog.showError(this, "Please enter a valid number."); //$NON-NLS-1$
			return;
		}
		if (typed < 0 && !allowNegativeInput) {
			POSMessageDialog.showError(this, "Negative numbers are not allowed."); //$NON-NLS-1$
			return;
		}
		value = typed;
		setCanceled(false);
		dispose();
	}

	public void setDialogTitle(String title) {
		setTitle(title);
	}

	public void setCaption(String caption) {
		captionLabel.setText(caption);
	}

	public void setFloatingPoint(boolean floatingPoint) {
		this.floatingPoint = floatingPoint;
		dotButton.setEnabled(floatingPoint);
	}

	public void setAllowNegativeInput(boolean allowNegativeInput) {
		this.allowNegativeInput = allowNegativeInput;
		minusButton.setEnabled(allowNegativeInput);
	}

	public void setValue(double value) {
		this.value = value;
		valueField.setText(floatingPoint ? String.valueOf(value) : String.valueOf((long) value));
		showingGivenValue = true;
	}

	public double getValue() {
		return value;
	}
}

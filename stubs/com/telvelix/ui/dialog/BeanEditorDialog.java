/* Stand-in for the host POS program's BeanEditorDialog (not the real host code). */
package com.telvelix.ui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JButton;

import com.telvelix.swing.TransparentPanel;
import com.telvelix.ui.BeanEditor;

/**
 * Shows a bean editor with OK and Cancel. OK saves through the editor and closes only when the
 * save succeeds; Cancel tells the editor and closes as canceled.
 */
public class BeanEditorDialog extends POSDialog {
	private final BeanEditor editor;
	private final TransparentPanel buttonPanel = new TransparentPanel();
	private final JButton okButton = new JButton("OK"); //$NON-NLS-1$

	public BeanEditorDialog(BeanEditor editor) {
		this(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), editor);
	}

	public BeanEditorDialog(Window owner, BeanEditor editor) {
		super(owner, editor.getDisplayText(), true);
		this.editor = editor;
		setCanceled(true);

		okButton.addActionListener(e -> doOk());
		JButton cancelButton = new JButton("Cancel"); //$NON-NLS-1$
		cancelButton.addActionListener(e -> {
			editor.cancel();
			dispose();
		});
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		add(editor, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	private void doOk() {
		try {
			if (!editor.save()) {
				return;
			}
			setCanceled(false);
			dispose();
		} catch (Exception e) {
			POSMessageDialog.showError(this, e.getMessage(), e);
		}
	}

	public TransparentPanel getButtonPanel() {
		return buttonPanel;
	}

	public void setOkButtonVisible(boolean visible) {
		okButton.setVisible(visible);
	}
}

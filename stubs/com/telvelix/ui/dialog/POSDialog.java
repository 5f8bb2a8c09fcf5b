/* Stand-in for the host POS program's POSDialog (not the real host code). */
package com.telvelix.ui.dialog;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * A modal dialog that remembers whether it was canceled. Closing it with the window's close
 * button counts as canceled.
 */
public class POSDialog extends JDialog {
	private boolean canceled;

	public POSDialog() {
		this(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), null, true);
	}

	public POSDialog(Window owner, String title, boolean modal) {
		super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				setCanceled(true);
			}
		});
	}

	/** Shows the dialog centred on its owner, packed unless a size was set. */
	public void open() {
		if (getWidth() == 0 || getHeight() == 0) {
			pack();
		}
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	public void openFullScreen() {
		setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
		setVisible(true);
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
}

/* Stand-in for the host POS program's POSTextField (not the real host code). */
package com.telvelix.swing;

import javax.swing.JTextField;

public class POSTextField extends JTextField {

	public POSTextField(int columns) {
		super(columns);
	}
}

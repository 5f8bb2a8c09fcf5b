/* Stand-in for the host POS program's PosTable (not the real host code). */
package com.telvelix.swing;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class PosTable extends JTable {

	public PosTable(TableModel model) {
		super(model);
	}

	/** The column at that index of the view. */
	public TableColumn getColumn(int index) {
		return getColumnModel().getColumn(index);
	}
}

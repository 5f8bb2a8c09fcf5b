/* Stand-in for the host POS program's ListTableModel (not the real host code). */
package com.telvelix.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model over a list of row objects; subclasses say what each column shows.
 */
public abstract class ListTableModel<E> extends AbstractTableModel {
	private final String[] columnNames;
	protected List<E> rows;

	public ListTableModel(String[] columnNames, List<E> rows) {
		this.columnNames = columnNames;
		this.rows = new ArrayList<>(rows);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	public E getRowData(int row) {
		return rows.get(row);
	}

	public void addItem(E item) {
		rows.add(item);
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	/** Redraws a row whose object was changed in place. */
	public void updateItem(int row) {
		fireTableRowsUpdated(row, row);
	}

	public void deleteItem(int row) {
		rows.remove(row);
		fireTableRowsDeleted(row, row);
	}
}

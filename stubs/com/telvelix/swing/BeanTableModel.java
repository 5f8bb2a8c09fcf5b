/* Stand-in for the host POS program's BeanTableModel (not the real host code). */
package com.telvelix.swing;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model over beans of one class; each column shows one bean property, read through its
 * getter.
 */
public class BeanTableModel<T> extends AbstractTableModel {
	private final Class<T> beanClass;
	private final List<String> columnNames = new ArrayList<>();
	private final List<Method> getters = new ArrayList<>();
	private List<T> rows = new ArrayList<>();

	/**
	 * @param pageSize rows the host shows per page; this stand-in shows all rows on one page.
	 */
	public BeanTableModel(Class<T> beanClass, int pageSize) {
		this.beanClass = beanClass;
	}

	/** Adds a column showing the named property (the getter's name without "get" or "is"). */
	public void addColumn(String name, String property) {
		getters.add(findGetter(property));
		columnNames.add(name);
		fireTableStructureChanged();
	}

	private Method findGetter(String property) {
		try {
			for (PropertyDescriptor descriptor : Introspector.getBeanInfo(beanClass).getPropertyDescriptors()) {
				if (descriptor.getName().equals(property) && descriptor.getReadMethod() != null) {
					return descriptor.getReadMethod();
				}
			}
		}
		catch (IntrospectionException e) {
			throw new IllegalArgumentException(e);
		}
		throw new IllegalArgumentException(beanClass.getSimpleName() + " has no readable property " + property); //$NON-NLS-1$
	}

	public List<T> getRows() {
		return rows;
	}

	public void setRows(List<T> rows) {
		this.rows = rows;
		fireTableDataChanged();
	}

	public T getRow(int index) {
		return rows.get(index);
	}

	public void addRow(T row) {
		rows.add(row);
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public String getColumnName(int column) {
		return columnNames.get(column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		try {
			return getters.get(column).invoke(rows.get(row));
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}

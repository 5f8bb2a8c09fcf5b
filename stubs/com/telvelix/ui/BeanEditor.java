/* Stand-in for the host POS program's BeanEditor (not the real host code). */
package com.telvelix.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import com.telvelix.model.util.IllegalModelStateException;

/**
 * A form that edits one bean. updateView shows the bean in the fields, updateModel writes the
 * fields into the bean, and save stores it; the host's editor dialog calls save on OK.
 */
public abstract class BeanEditor<T> extends JPanel {
	private T bean;

	public BeanEditor() {
		super(new BorderLayout());
	}

	public T getBean() {
		return bean;
	}

	public void setBean(T bean) {
		setBean(bean, true);
	}

	/** With refresh, the fields then show the new bean. */
	public void setBean(T bean, boolean refresh) {
		this.bean = bean;
		if (refresh) {
			updateView();
		}
	}

	/** Starts editing a new bean; forms that can make one override this. */
	public void createNew() {
	}

	/** Writes the fields into the bean and stores it; false when it was not stored. */
	public abstract boolean save();

	/** Deletes the bean; false when nothing was deleted. Forms that can delete override this. */
	public boolean delete() {
		return false;
	}

	public void cancel() {
	}

	public void clearFields() {
	}

	public void setFieldsEnable(boolean enable) {
	}

	public abstract String getDisplayText();

	protected abstract void updateView();

	/** False, after telling the user why, when the fields do not make a valid bean. */
	protected abstract boolean updateModel() throws IllegalModelStateException;
}

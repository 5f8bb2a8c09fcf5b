/* Stand-in for the host POS program's DataChangeListener (not the real host code). */
package com.telvelix.ui.views.order.actions;

/**
 * Told when the data a view shows is added, changed or removed.
 */
public interface DataChangeListener {

	void dataAdded(Object model);

	void dataChanged(Object model);

	void dataRemoved(Object model);

	Object getSelectedData();

	void dataSetUpdated();

	void dataChangeCanceled(Object object);
}

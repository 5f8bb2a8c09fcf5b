/* Stand-in for the host POS program's ShopTableForm (not the real host code). */
package com.telvelix.ui.floorplan;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.telvelix.model.ShopTable;
import com.telvelix.model.ShopTableType;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.model.dao.ShopTableTypeDAO;
import com.telvelix.swing.FixedLengthTextField;
import com.telvelix.swing.IntegerTextField;
import com.telvelix.ui.BeanEditor;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

import net.miginfocom.swing.MigLayout;

/**
 * Edits one table: number (only while the table is new), name, capacity, minimum capacity and
 * table types. Saving stores the table; a new table is stored with its status.
 */
public class ShopTableForm extends BeanEditor<ShopTable> {
	private final IntegerTextField numberField = new IntegerTextField(6, 9);
	private final FixedLengthTextField nameField = new FixedLengthTextField(30);
	private final IntegerTextField capacityField = new IntegerTextField(6, 4);
	private final IntegerTextField minCapacityField = new IntegerTextField(6, 4);
	private final Map<JCheckBox, ShopTableType> typeCheckBoxes = new LinkedHashMap<>();
	/** True while the shown table has not been stored yet. */
	private boolean newTable;

	public ShopTableForm() {
		JPanel panel = new JPanel(new MigLayout("", "[][grow]")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(new JLabel("Table number")); //$NON-NLS-1$
		panel.add(numberField, "wrap"); //$NON-NLS-1$
		panel.add(new JLabel("Name")); //$NON-NLS-1$
		panel.add(nameField, "wrap"); //$NON-NLS-1$
		panel.add(new JLabel("Capacity")); //$NON-NLS-1$
		panel.add(capacityField, "wrap"); //$NON-NLS-1$
		panel.add(new JLabel("Minimum capacity")); //$NON-NLS-1$
		panel.add(minCapacityField, "wrap"); //$NON-NLS-1$

		JPanel typesPanel = new JPanel(new MigLayout("wrap 1")); //$NON-NLS-1$
		for (ShopTableType type : ShopTableTypeDAO.getInstance().findAll()) {
			JCheckBox checkBox = new JCheckBox(type.getName());
			checkBox.setEnabled(false);
			typeCheckBoxes.put(checkBox, type);
			typesPanel.add(checkBox);
		}
		panel.add(new JLabel("Table types"), "top"); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(new JScrollPane(typesPanel), "grow, h 60:150"); //$NON-NLS-1$
		add(panel);
	}

	public void setTableTypeCBoxListEnable(boolean enable) {
		for (JCheckBox checkBox : typeCheckBoxes.keySet()) {
			checkBox.setEnabled(enable);
		}
	}

	/** Leaves nothing to edit but what the form has of the table's status, which is none. */
	public void setOnlyStatusEnable() {
		numberField.setEditable(false);
		nameField.setEditable(false);
		capacityField.setEditable(false);
		minCapacityField.setEditable(false);
		setTableTypeCBoxListEnable(false);
	}

	@Override
	public void createNew() {
		setBean(new ShopTable());
	}

	@Override
	public boolean save() {
		try {
			if (!updateModel()) {
				return false;
			}
			ShopTable table = getBean();
			ShopTableDAO dao = ShopTableDAO.getInstance();
			if (newTable) {
				dao.save(table);
				newTable = false;
			}
			else {
				dao.saveOrUpdate(table);
			}
			return true;
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
			return false;
		}
	}

	@Override
	protected void updateView() {
		ShopTable table = getBean();
		if (table == null) {
			return;
		}
		numberField.setText(table.getId() == null ? "" : String.valueOf(table.getId())); //$NON-NLS-1$
		newTable = table.getId() == null;
		numberField.setEditable(newTable);
		nameField.setText(table.getName());
		capacityField.setText(String.valueOf(table.getCapacity()));
		minCapacityField.setText(String.valueOf(table.getMinCapacity()));
		for (Map.Entry<JCheckBox, ShopTableType> entry : typeCheckBoxes.entrySet()) {
			entry.getKey().setSelected(table.getTypes() != null && table.getTypes().contains(entry.getValue()));
		}
	}

	@Override
	protected boolean updateModel() {
		ShopTable table = getBean();
		int number = numberField.getInteger();
		int capacity = capacityField.getInteger();
		int minCapacity = minCapacityField.getInteger();
		String error = null;
		if (number <= 0) {
			error = "The table number must be a number above 0."; //$NON-NLS-1$
		}
		else if (newTable && ShopTableDAO.getInstance().get(number) != null) {
			error = "Table number " + number + " already exists."; //$NON-NLS-1$ //$NON-NLS-2$
		}
		else if (capacity < 0 || minCapacity < 0) {
			error = "The capacity cannot be negative."; //$NON-NLS-1$
		}
		else if (minCapacity > capacity) {
			error = "The minimum capacity cannot exceed the capacity."; //$NON-NLS-1$
		}
		if (error != null) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), error);
			return false;
		}
		Set<ShopTableType> types = new HashSet<>();
		for (Map.Entry<JCheckBox, ShopTableType> entry : typeCheckBoxes.entrySet()) {
			if (entry.getKey().isSelected()) {
				types.add(entry.getValue());
			}
		}
		table.setId(number);
		table.setName(nameField.getText().trim());
		table.setCapacity(capacity);
		table.setMinCapacity(minCapacity);
		table.setTypes(types);
		return true;
	}

	@Override
	public String getDisplayText() {
		return getBean() == null || getBean().getId() == null ? "New Table" : "Edit Table"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}

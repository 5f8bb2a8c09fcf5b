package com.telvelix.floorplan.ui;

import com.telvelix.POSConstants;
import com.telvelix.PosException;
import com.telvelix.model.ShopTableType;
import com.telvelix.model.dao.ShopTableTypeDAO;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.TransparentPanel;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * Back-office list of the table types. The selected type is shown in a ShopTableTypeForm, which
 * creates, saves and deletes it; the list is read again after each save or delete. While a type
 * is being edited the list is locked, so the edit ends only with save or cancel.
 */
public class TableTypeBrowserPanel extends TransparentPanel {
	private DefaultListModel<ShopTableType> typeListModel = new DefaultListModel<ShopTableType>();
	private JList<ShopTableType> typeList = new JList<ShopTableType>(typeListModel);
	private ShopTableTypeForm form = new ShopTableTypeForm();

	private JButton newButton;
	private JButton editButton;
	private JButton saveButton;
	private JButton deleteButton;
	private JButton cancelButton;

	public TableTypeBrowserPanel() {
		buildUi();
		loadTypes(null);
		showSelectedType();
	}

	private void buildUi() {
		setLayout(new MigLayout("fill", "[250!][grow]", "[grow][]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		setBorder(BorderFactory.createTitledBorder(form.getDisplayText()));

		typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		typeList.setFixedCellHeight(PosUIManager.getSize(30));
		typeList.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				showSelectedType();
			}
		});

		newButton = new JButton(POSConstants.ADD);
		editButton = new JButton(POSConstants.EDIT);
		saveButton = new JButton(POSConstants.SAVE);
		deleteButton = new JButton(POSConstants.DELETE);
		cancelButton = new JButton(POSConstants.CANCEL);

		newButton.addActionListener(e -> doNew());
		editButton.addActionListener(e -> doEdit());
		saveButton.addActionListener(e -> doSave());
		deleteButton.addActionListener(e -> doDelete());
		cancelButton.addActionListener(e -> showSelectedType());

		JPanel buttonPanel = new JPanel(new MigLayout("center")); //$NON-NLS-1$
		buttonPanel.add(newButton);
		buttonPanel.add(editButton);
		buttonPanel.add(saveButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(cancelButton);

		add(new JScrollPane(typeList), "grow"); //$NON-NLS-1$
		add(form, "grow, wrap"); //$NON-NLS-1$
		add(buttonPanel, "span, growx"); //$NON-NLS-1$
	}

	/**
	 * Reads the types again and selects the given one, which is found by equals.
	 */
	private void loadTypes(ShopTableType selectedType) {
		typeListModel.clear();
		List<ShopTableType> types = ShopTableTypeDAO.getInstance().findAll();
		for (ShopTableType type : types) {
			typeListModel.addElement(type);
		}
		if (selectedType != null) {
			typeList.setSelectedValue(selectedType, true);
		}
	}

	/**
	 * Shows the selected type read-only; with none selected the form shows an empty new one.
	 */
	private void showSelectedType() {
		ShopTableType selectedType = typeList.getSelectedValue();
		if (selectedType == null) {
			form.createNew();
		}
		else {
			form.setBean(selectedType);
		}
		form.setFieldsEnable(false);
		setEditing(false);
	}

	private void setEditing(boolean editing) {
		boolean selected = typeList.getSelectedValue() != null;

		typeList.setEnabled(!editing);
		newButton.setEnabled(!editing);
		editButton.setEnabled(!editing && selected);
		deleteButton.setEnabled(!editing && selected);
		saveButton.setEnabled(editing);
		cancelButton.setEnabled(editing);
	}

	private void doNew() {
		typeList.clearSelection();
		form.createNew();
		form.setFieldsEnable(true);
		setEditing(true);
	}

	private void doEdit() {
		if (typeList.getSelectedValue() == null) {
			return;
		}
		form.setFieldsEnable(true);
		setEditing(true);
	}

	private void doSave() {
		try {
			if (!form.save()) {
				return;
			}
			loadTypes(form.getBean());
			showSelectedType();
		} catch (PosException e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage());
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}

	private void doDelete() {
		if (form.delete()) {
			loadTypes(null);
			showSelectedType();
		}
	}
}

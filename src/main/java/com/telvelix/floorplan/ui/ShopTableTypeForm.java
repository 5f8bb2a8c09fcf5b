/*
 * Edits one ShopTableType through a small form with a name field capped at 40 characters and a
 * description area capped at 120. The bean held by the BeanEditor base is the shared state.
 * updateView copies the bean into the fields, and updateModel checks the fields and copies them
 * back. save runs updateModel, persists the bean through ShopTableTypeDAO and then refreshes the
 * view. delete asks for confirmation, removes the bean and blanks the fields.
 */
package com.telvelix.floorplan.ui;

import com.telvelix.PosException;
import com.telvelix.bo.ui.BOMessageDialog;
import com.telvelix.floorplan.Messages;
import com.telvelix.model.ShopTableType;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.ShopTableTypeDAO;
import com.telvelix.model.util.IllegalModelStateException;
import com.telvelix.swing.FixedLengthDocument;
import com.telvelix.swing.FixedLengthTextField;
import com.telvelix.ui.BeanEditor;
import com.telvelix.ui.dialog.DetailsInfoDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.hibernate.StaleObjectStateException;

public class ShopTableTypeForm extends BeanEditor<ShopTableType> {
	private JTextArea descriptionArea;
	private FixedLengthTextField nameField;
	private JPanel panel = new JPanel();
	private JLabel nameLabel;
	private JLabel descriptionLabel;

	public ShopTableTypeForm() {
		panel.setLayout(new MigLayout());

		nameField = new FixedLengthTextField(40);

		descriptionArea = new JTextArea(10, 30);
		// The document, not the 10x30 area size, limits the description to 120 characters; the
		// size only sets the visible area.
		descriptionArea.setDocument(new FixedLengthDocument(120));

		nameLabel = new JLabel(Messages.getString("ShopTableTypeForm.1")); //$NON-NLS-1$
		descriptionLabel = new JLabel(Messages.getString("ShopTableTypeForm.2")); //$NON-NLS-1$

		panel.add(nameLabel);
		panel.add(nameField, "wrap"); //$NON-NLS-1$
		panel.add(descriptionLabel, "top"); //$NON-NLS-1$
		panel.add(new JScrollPane(descriptionArea), "wrap,grow"); //$NON-NLS-1$

		add(panel);
	}

	public void setFieldsEditable(boolean editable) {
		nameField.setEditable(editable);
		descriptionArea.setEditable(editable);
	}

	/**
	 * Leaves both fields read-only, the same effect as setFieldsEditable(false).
	 */
	public void setOnlyStatusEnable() {
		nameField.setEditable(false);
		descriptionArea.setEditable(false);
	}

	@Override
	public void createNew() {
		setBean(new ShopTableType());
	}

	public boolean delete() {
		try {
			ShopTableType shopTableType = getBean();
			// With no bean loaded there is nothing to delete, so no question is asked and the
			// result is false.
			if (shopTableType == null) {
				return false;
			}

			int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getBackOfficeWindow(), Messages.getString("ShopTabeTypeForm.2"), //$NON-NLS-1$
					Messages.getString("ShopTabeTypeForm.3")); //$NON-NLS-2$
			if (option != JOptionPane.YES_OPTION)
				return false;

			ShopTableTypeDAO.getInstance().delete(shopTableType);

			// The fields are blanked after a successful delete so the removed type no longer
			// shows; the bean itself is not reset here.
			descriptionArea.setText(""); //$NON-NLS-1$
			nameField.setText(""); //$NON-NLS-1$
			return true;

		} catch (PosException pe) {
			// A PosException carries details shown in an expandable dialog; any other failure gets
			// a plain error dialog, and both paths fall through to return false.
			DetailsInfoDialog dialog = new DetailsInfoDialog(pe.getMessage(), pe.getDetails());
			dialog.open();
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getBackOfficeWindow(), e.getMessage(), e);
		}
		return false;
	}

	@Override
	public void setFieldsEnable(boolean enabled) {
		// The fields are reloaded from the bean before their enabled state changes, so toggling
		// shows the stored values whenever a bean is set.
		updateView();

		nameField.setEnabled(enabled);
		descriptionArea.setEnabled(enabled);
	}

	public boolean save() {
		try {
			// updateModel shows its own error for a blank name and returns false; the bean is
			// saved only when it returns true.
			if (!updateModel()) {
				return false;
			}

			ShopTableType shopTableType = getBean();
			ShopTableTypeDAO.getInstance().saveOrUpdate(shopTableType);

			// Refreshing after saveOrUpdate shows the values as the bean now holds them, e.g. the
			// trimmed name.
			updateView();

			return true;

		} catch (IllegalModelStateException e) {

		} catch (StaleObjectStateException e) {
			// A stale-object conflict from Hibernate shows this error. An
			// IllegalModelStateException from updateModel shows no dialog here, and both end at
			// return false.
			BOMessageDialog.showError(this, Messages.getString("ShopTabeTypeForm.4")); //$NON-NLS-1$
		}

		return false;
	}

	protected void updateView() {
		ShopTableType shopTableType = getBean();
		if (shopTableType == null)
			return;

		nameField.setText(shopTableType.getName());
		descriptionArea.setText(shopTableType.getDescription());
	}

	protected boolean updateModel() throws IllegalModelStateException {
		ShopTableType shopTableType = getBean();
		if (shopTableType == null) {
			// A missing bean is replaced with a new one so the field values have a target.
			shopTableType = new ShopTableType();
			setBean(shopTableType, false);
		}

		// Only the name is trimmed, e.g. "  Patio " becomes "Patio"; the description keeps its
		// spacing.
		String name = nameField.getText().trim();
		String description = descriptionArea.getText();

		if (StringUtils.isBlank(name)) {
			String message = Messages.getString("ShopTableTypeForm.3"); //$NON-NLS-1$
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), message);
			return false;
		}
		GenericDAO dao = GenericDAO.getInstance();
		// The current id and the new name go to the generic check before any field is copied, so
		// if the check throws, the bean keeps its old name and description.
		dao.checkIdOrNameExists(shopTableType.getId(), name, ShopTableType.class);

		shopTableType.setName(name);
		shopTableType.setDescription(description);

		return true;
	}

	public String getDisplayText() {
		return Messages.getString("ShopTableTypeForm.0"); //$NON-NLS-1$
	}

}

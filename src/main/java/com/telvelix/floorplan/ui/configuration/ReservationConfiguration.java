/*
 * A panel for reservation settings with four threshold integer fields and a table of reservation
 * shifts that can be added, edited and deleted. The shifts are loaded once from
 * ReservationShiftDAO when the panel is built. Adding and editing go through
 * ReservationShiftEntryDialog and then update the table model. Deleting asks for confirmation,
 * removes the shift through the DAO, and then drops the row from the table.
 */
package com.telvelix.floorplan.ui.configuration;

import com.telvelix.POSConstants;
import com.telvelix.bo.ui.BOMessageDialog;
import com.telvelix.floorplan.Messages;
import com.telvelix.model.ReservationShift;
import com.telvelix.model.dao.ReservationShiftDAO;
import com.telvelix.swing.IntegerTextField;
import com.telvelix.swing.ListTableModel;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.TransparentPanel;
import com.telvelix.ui.PosTableRenderer;
import com.telvelix.ui.dialog.ConfirmDeleteDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.model.ReservationShiftEntryDialog;
import com.telvelix.util.POSUtil;
import com.telvelix.util.ShiftUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class ReservationConfiguration extends TransparentPanel {
	private IntegerTextField firstThresholdField;
	private IntegerTextField secondThresholdField;
	private IntegerTextField fourthThresholdField;
	private IntegerTextField thirdThresholdField;
	private ReservationShiftTableModel shiftTableModel;
	private JTable shiftTable;
	/**
	 * Holds the shift most recently returned by the add dialog; it is assigned only in the Add
	 * handler.
	 */
	private ReservationShift lastAddedShift;

	public ReservationConfiguration() {
		buildContent();
	}

	/**
	 * Each threshold row holds three cells, a label, its field and a trailing label, and "wrap" on
	 * the trailing label ends the row.
	 */
	private void buildContent() {
		setLayout(new BorderLayout());

		setBorder(new TitledBorder(null, Messages.getString("ReservationConfiguration.0"), TitledBorder.CENTER, //$NON-NLS-1$
		TitledBorder.TOP, null, null));

		JPanel configPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
		JPanel thresholdPanel = new JPanel(new MigLayout("", "[]30[][]", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		JLabel firstThresholdLabel = new JLabel(Messages.getString("ReservationConfiguration.5")); //$NON-NLS-1$
		firstThresholdField = new IntegerTextField();
		firstThresholdField.setPreferredSize(PosUIManager.getSize(70, 0));
		firstThresholdField.setFocusable(true);

		JLabel secondThresholdLabel = new JLabel(Messages.getString("ReservationConfiguration.6")); //$NON-NLS-1$
		secondThresholdField = new IntegerTextField();

		JLabel thirdThresholdLabel = new JLabel(Messages.getString("ReservationConfiguration.7")); //$NON-NLS-1$
		thirdThresholdField = new IntegerTextField();

		JLabel fourthThresholdLabel = new JLabel(Messages.getString("ReservationConfiguration.8")); //$NON-NLS-1$
		fourthThresholdField = new IntegerTextField();

		thresholdPanel.add(firstThresholdLabel);
		thresholdPanel.add(firstThresholdField, "grow"); //$NON-NLS-1$
		thresholdPanel.add(new JLabel(Messages.getString("ReservationConfiguration.10")), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$

		thresholdPanel.add(secondThresholdLabel);
		thresholdPanel.add(secondThresholdField, "grow"); //$NON-NLS-1$
		thresholdPanel.add(new JLabel(Messages.getString("ReservationConfiguration.13")), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$

		thresholdPanel.add(thirdThresholdLabel);
		thresholdPanel.add(thirdThresholdField, "grow"); //$NON-NLS-1$
		thresholdPanel.add(new JLabel(Messages.getString("ReservationConfiguration.13")), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$

		thresholdPanel.add(fourthThresholdLabel);
		thresholdPanel.add(fourthThresholdField, "grow"); //$NON-NLS-1$
		thresholdPanel.add(new JLabel(Messages.getString("ReservationConfiguration.13")), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$

		configPanel.add(thresholdPanel, "grow, wrap"); //$NON-NLS-1$
		configPanel.add(createShiftPanel(), "grow"); //$NON-NLS-1$

		JPanel btnPanel = new JPanel(new MigLayout("center")); //$NON-NLS-1$
		PosButton saveButton = new PosButton(Messages.getString("ReservationConfiguration.24")); //$NON-NLS-1$
		saveButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				showNotice();
			}
		});
		btnPanel.add(saveButton);

		add(configPanel, BorderLayout.CENTER);
		add(btnPanel, BorderLayout.SOUTH);
	}

	/**
	 * Shared by the Edit button and a double-click on the table. It does nothing when no row is
	 * selected, because getSelectedRow then returns -1.
	 */
	private void editSelectedShift() {
		try {
			int selectedRow = shiftTable.getSelectedRow();
			if (selectedRow < 0) {
				return;
			}

			// The view row is used directly as a model index; that is valid because no sorter or
			// filter is installed on this table.
			ReservationShift reservationShift = (ReservationShift) shiftTableModel.getRowData(selectedRow);

			ReservationShiftEntryDialog dialog = new ReservationShiftEntryDialog();
			dialog.setReservationShift(reservationShift);
			dialog.open();

			if (dialog.isCanceled()) {
				return;
			}

			// Only the row index is passed, so the row shows the edits only if the dialog made
			// them on this same ReservationShift object.
			shiftTableModel.updateItem(selectedRow);
		} catch (Throwable ex) {
			BOMessageDialog.showError(POSConstants.ERROR_MESSAGE, ex);
		}
	}

	private JPanel createShiftPanel() {
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(new TitledBorder(null, Messages.getString("ReservationConfiguration.25"), TitledBorder.CENTER, TitledBorder.TOP, null, null)); //$NON-NLS-1$

		// The shift list is read once here and never reloaded, so later changes show up only
		// through the add, edit and delete handlers.
		List shifts = new ReservationShiftDAO().findAll();
		shiftTableModel = new ReservationShiftTableModel(shifts);
		shiftTable = new JTable(shiftTableModel);
		shiftTable.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click does the same as pressing Edit.
				if (e.getClickCount() == 2) {
					editSelectedShift();
				}
			}

		});
		shiftTable.setDefaultRenderer(Object.class, new PosTableRenderer());
		shiftTable.setRowHeight(PosUIManager.getSize(30));
		JButton btnAdd = new JButton(POSConstants.ADD);
		btnAdd.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					ReservationShiftEntryDialog dialog = new ReservationShiftEntryDialog();
					dialog.open();

					// A canceled dialog adds nothing to the table.
					if (dialog.isCanceled()) {
						return;
					}
					lastAddedShift = dialog.getReservationShift();
					shiftTableModel.addItem(lastAddedShift);
					shiftTable.repaint();
				} catch (Exception ex) {
					BOMessageDialog.showError(POSConstants.ERROR_MESSAGE, ex);
				}
			}
		});

		JButton btnEdit = new JButton(POSConstants.EDIT);
		btnEdit.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				editSelectedShift();
			}
		});

		JButton btnDelete = new JButton(POSConstants.DELETE);
		btnDelete.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					int selectedRow = shiftTable.getSelectedRow();
					if (selectedRow < 0) {
						return;
					}

					ReservationShift reservationShift = (ReservationShift) shiftTableModel.getRowData(selectedRow);

					// Any answer other than YES leaves the shift and its row in place.
					int op = ConfirmDeleteDialog.showMessage(ReservationConfiguration.this, POSConstants.CONFIRM_DELETE, POSConstants.DELETE);
					if (op != JOptionPane.YES_OPTION)
						return;

					// The shift is deleted through the DAO before its row is removed, so if the
					// delete throws, the row stays and the error is shown.
					ReservationShiftDAO.getInstance().releaseParentAndDelete(reservationShift);
					shiftTableModel.deleteItem(selectedRow);
				} catch (Exception ex) {
					BOMessageDialog.showError(POSConstants.ERROR_MESSAGE, ex);
				}
			}
		});

		JPanel buttonPanel = new JPanel(new MigLayout("center")); //$NON-NLS-1$

		buttonPanel.add(btnAdd);
		buttonPanel.add(btnEdit);
		buttonPanel.add(btnDelete);

		panel.add(new JScrollPane(shiftTable), BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		return panel;
	}

	private void showNotice() {
		POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("ReservationConfiguration.1")); //$NON-NLS-1$
	}

	/**
	 * The column order follows the header array passed here, and getValueAt must use the same
	 * order: name, description, day, start, end, then a boolean flag.
	 */
	class ReservationShiftTableModel extends ListTableModel {
		ReservationShiftTableModel(List shifts) {
			super(new String[] { POSConstants.NAME, POSConstants.DESCRIPTION, Messages.getString("ReservationConfiguration.28"), POSConstants.START_TIME, POSConstants.END_TIME, Messages.getString("ReservationConfiguration.29") }, shifts); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public Object getValueAt(int row, int column) {
			ReservationShift shift = (ReservationShift) rows.get(row);
			// A null entry shows as an empty row, with null in every column.
			if (shift == null)
				return null;

			switch (column) {
				case 0:
					return shift.getName();

				case 1:
					return shift.getDescription();

				case 2:
					return shift.getDayOfWeekAsString();

				case 3:
					// Start and end times are turned into display text by ShiftUtil, not shown
					// raw.
					return ShiftUtil.buildShiftTimeRepresentation(shift.getStartTime());

				case 4:
					return ShiftUtil.buildShiftTimeRepresentation(shift.getEndTime());

				case 5:
					return shift.isEnable();
			}
			// Any column outside 0 to 5 yields null.
			return null;
		}
	}
}

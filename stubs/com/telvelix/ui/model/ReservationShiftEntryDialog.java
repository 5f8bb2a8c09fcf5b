/* Stand-in for the host POS program's ReservationShiftEntryDialog (not the real host code). */
package com.telvelix.ui.model;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import org.apache.commons.lang3.StringUtils;

import com.telvelix.model.ReservationShift;
import com.telvelix.model.dao.ReservationShiftDAO;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;

import net.miginfocom.swing.MigLayout;

/**
 * Edits one reservation shift (a new one unless one is set) and saves it on OK.
 */
public class ReservationShiftEntryDialog extends POSDialog {
	private static final String EVERY_DAY = "Every day"; //$NON-NLS-1$

	private final JTextField nameField = new JTextField(25);
	private final JTextField descriptionField = new JTextField(25);
	private final JComboBox<String> dayOfWeekCombo = new JComboBox<>();
	private final JSpinner startTimeSpinner = createTimeSpinner(12);
	private final JSpinner endTimeSpinner = createTimeSpinner(14);
	private final JCheckBox enableCheckBox = new JCheckBox("Enabled", true); //$NON-NLS-1$
	private ReservationShift reservationShift = new ReservationShift();

	public ReservationShiftEntryDialog() {
		setTitle("Reservation Shift"); //$NON-NLS-1$
		setCanceled(true);

		dayOfWeekCombo.addItem(EVERY_DAY);
		String[] weekdays = new DateFormatSymbols().getWeekdays();
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			dayOfWeekCombo.addItem(weekdays[day]);
		}

		JPanel fields = new JPanel(new MigLayout("", "[][grow]")); //$NON-NLS-1$ //$NON-NLS-2$
		fields.add(new JLabel("Name")); //$NON-NLS-1$
		fields.add(nameField, "growx, wrap"); //$NON-NLS-1$
		fields.add(new JLabel("Description")); //$NON-NLS-1$
		fields.add(descriptionField, "growx, wrap"); //$NON-NLS-1$
		fields.add(new JLabel("Day of week")); //$NON-NLS-1$
		fields.add(dayOfWeekCombo, "wrap"); //$NON-NLS-1$
		fields.add(new JLabel("Start time")); //$NON-NLS-1$
		fields.add(startTimeSpinner, "wrap"); //$NON-NLS-1$
		fields.add(new JLabel("End time")); //$NON-NLS-1$
		fields.add(endTimeSpinner, "wrap"); //$NON-NLS-1$
		fields.add(enableCheckBox, "skip"); //$NON-NLS-1$
		add(fields, BorderLayout.CENTER);

		JButton okButton = new JButton("OK"); //$NON-NLS-1$
		okButton.addActionListener(e -> doOk());
		JButton cancelButton = new JButton("Cancel"); //$NON-NLS-1$
		cancelButton.addActionListener(e -> dispose());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	private static JSpinner createTimeSpinner(int hourOfDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		JSpinner spinner = new JSpinner(new SpinnerDateModel(calendar.getTime(), null, null, Calendar.MINUTE));
		spinner.setEditor(new JSpinner.DateEditor(spinner, "hh:mm a")); //$NON-NLS-1$
		return spinner;
	}

	/** Shows the given shift; OK then writes into it and saves it. */
	public void setReservationShift(ReservationShift reservationShift) {
		this.reservationShift = reservationShift;
		nameField.setText(reservationShift.getName());
		descriptionField.setText(reservationShift.getDescription());
		dayOfWeekCombo.setSelectedIndex(reservationShift.getDayOfWeek() == null ? 0 : reservationShift.getDayOfWeek());
		if (reservationShift.getStartTime() != null) {
			startTimeSpinner.setValue(reservationShift.getStartTime());
		}
		if (reservationShift.getEndTime() != null) {
			endTimeSpinner.setValue(reservationShift.getEndTime());
		}
		enableCheckBox.setSelected(reservationShift.isEnable());
	}

	public ReservationShift getReservationShift() {
		return reservationShift;
	}

	/** The hour and minute of the given time, on the day the spinners start from. */
	private static Date timeOfDay(Date time) {
		Calendar given = Calendar.getInstance();
		given.setTime(time);
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.HOUR_OF_DAY, given.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, given.get(Calendar.MINUTE));
		return calendar.getTime();
	}

	private void doOk() {
		String name = nameField.getText().trim();
		Date startTime = timeOfDay((Date) startTimeSpinner.getValue());
		Date endTime = timeOfDay((Date) endTimeSpinner.getValue());
		if (StringUtils.isBlank(name)) {
			POSMessageDialog.showError(this, "Please enter a name."); //$NON-NLS-1$
			return;
		}
		if (!endTime.after(startTime)) {
			POSMessageDialog.showError(this, "The end time must be after the start time."); //$NON-NLS-1$
			return;
		}
		try {
			reservationShift.setName(name);
			reservationShift.setDescription(descriptionField.getText().trim());
			int dayIndex = dayOfWeekCombo.getSelectedIndex();
			reservationShift.setDayOfWeek(dayIndex == 0 ? null : dayIndex);
			reservationShift.setStartTime(startTime);
			reservationShift.setEndTime(endTime);
			reservationShift.setEnable(enableCheckBox.isSelected());
			ReservationShiftDAO.getInstance().saveOrUpdate(reservationShift);
			setCanceled(false);
			dispose();
		} catch (Exception e) {
			POSMessageDialog.showError(this, e.getMessage(), e);
		}
	}
}

/*
 * Lets the user pick one delay from a fixed set of toggle buttons and, on OK, shifts the booking's
 * from and to dates by that many minutes. The hour and minute fields are updated to match. The
 * chosen minutes live in delayMinutes, which each button's listener sets and doOk reads through
 * delay. The dialog starts marked canceled and only OK clears that flag, so callers check
 * isCanceled before saving the booking.
 */
package com.telvelix.floorplan.ui.booking;

import com.telvelix.POSConstants;
import com.telvelix.floorplan.Messages;
import com.telvelix.model.BookingInfo;
import com.telvelix.swing.POSToggleButton;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosUIManager;
import com.telvelix.ui.TitlePanel;
import com.telvelix.ui.dialog.POSDialog;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Picks how long a booking is delayed. OK moves the booking's from and to times by that many
 * minutes; saving it is left to the caller. Cancel leaves the booking as it was.
 */
public class DelaySelectionDialog extends POSDialog {
	/**
	 * One toggle button per entry, three to a row, so the six choices fill two rows.
	 */
	private static final int[] DELAY_MINUTES = { 15, 30, 45, 60, 90, 120 };

	private BookingInfo bookingInfo;
	/**
	 * Starts at the first choice, and that button is shown selected, so OK without a click delays
	 * by 15 minutes.
	 */
	private int delayMinutes = DELAY_MINUTES[0];

	public DelaySelectionDialog(BookingInfo bookingInfo) {
		this.bookingInfo = bookingInfo;
		setTitle(Messages.getString("DelaySelectionDialog.0")); //$NON-NLS-1$
		// Marked canceled until OK succeeds, so closing the window any other way counts as cancel.
		setCanceled(true);
		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout(5, 5));

		TitlePanel titlePanel = new TitlePanel();
		titlePanel.setTitle(Messages.getString("DelaySelectionDialog.1")); //$NON-NLS-1$
		add(titlePanel, BorderLayout.NORTH);

		JPanel delayPanel = new JPanel(new MigLayout("center, wrap 3", "sg, fill", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ButtonGroup buttonGroup = new ButtonGroup();
		for (int minutes : DELAY_MINUTES) {
			POSToggleButton delayButton = new POSToggleButton(String.format(Messages.getString("DelaySelectionDialog.2"), minutes)); //$NON-NLS-1$
			delayButton.setPreferredSize(PosUIManager.getSize(100, 60));
			delayButton.setSelected(minutes == delayMinutes);
			// Each listener captures its own loop value, and the ButtonGroup keeps one button
			// selected, so the field always matches the selected button.
			delayButton.addActionListener(e -> delayMinutes = minutes);
			buttonGroup.add(delayButton);
			delayPanel.add(delayButton);
		}
		add(delayPanel);

		PosButton okButton = new PosButton(POSConstants.OK);
		okButton.addActionListener(e -> doOk());
		PosButton cancelButton = new PosButton(POSConstants.CANCEL);
		cancelButton.addActionListener(e -> {
			setCanceled(true);
			dispose();
		});

		JPanel buttonPanel = new JPanel(new MigLayout("al center", "sg, fill", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	private void doOk() {
		Calendar calendar = Calendar.getInstance();

		// The hour and minute fields are kept in step with the shifted date. A start of 19:50
		// delayed by 30 becomes 20:20, hour 20 and minute 20; 23:45 plus 30 becomes 00:15 of the
		// next day, hour 0.
		calendar.setTime(delay(bookingInfo.getFromDate()));
		bookingInfo.setFromDate(calendar.getTime());
		bookingInfo.setStartHour(calendar.get(Calendar.HOUR_OF_DAY));
		bookingInfo.setStartMin(calendar.get(Calendar.MINUTE));

		calendar.setTime(delay(bookingInfo.getToDate()));
		bookingInfo.setToDate(calendar.getTime());
		bookingInfo.setEndHour(calendar.get(Calendar.HOUR_OF_DAY));
		bookingInfo.setEndMin(calendar.get(Calendar.MINUTE));

		setCanceled(false);
		dispose();
	}

	private Date delay(Date date) {
		// The 1000L makes the product a long; 45 minutes, for example, adds 2,700,000 ms.
		return new Date(date.getTime() + delayMinutes * 60 * 1000L);
	}
}

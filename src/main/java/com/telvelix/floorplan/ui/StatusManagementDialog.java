/*
 * Shows a dialog of action buttons for one table booking and applies the chosen change to the
 * booking and its tables. Cancel, close and no-appear set a status text, mark the booking closed
 * and go through releaseBookedTables, which frees the booking's tables, saves the booking and
 * refreshes the floor plan. Seat opens the table selection view. In one Hibernate transaction it
 * then frees tables dropped from the booking and marks the booking's tables as seated. Each status
 * button then publishes two MQTT commands, and refresh both redraws the floor plan view and
 * disposes this dialog.
 */
package com.telvelix.floorplan.ui;

import com.telvelix.actions.CloseDialogAction;
import com.telvelix.floorplan.Messages;
import com.telvelix.floorplan.ui.booking.BookingTableSelectionDialog;
import com.telvelix.floorplan.ui.booking.DelaySelectionDialog;
import com.telvelix.model.BookingInfo;
import com.telvelix.model.BookingStatus;
import com.telvelix.model.ShopTable;
import com.telvelix.model.ShopTableStatus;
import com.telvelix.model.TableStatus;
import com.telvelix.model.dao.BookingInfoDAO;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.model.dao.ShopTableStatusDAO;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosUIManager;
import com.telvelix.ui.RefreshableView;
import com.telvelix.ui.dialog.BeanEditorDialog;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;
import com.telvelix.util.TicketAlreadyExistsException;
import com.orocube.rest.service.mqtt.OroMqttClient;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.StaleStateException;
import org.hibernate.Transaction;

public class StatusManagementDialog extends POSDialog implements RefreshableView {

	/**
	 * This is the booking every action works on; each action checks it for null before using it.
	 */
	private BookingInfo bookingInfo;
	/**
	 * May be null, in which case refresh neither redraws nor disposes.
	 */
	private FloorPlanView floorPlanView;

	public StatusManagementDialog(BookingInfo booking, FloorPlanView floorPlanView) {
		this.bookingInfo = booking;
		this.floorPlanView = floorPlanView;
		setTitle(Messages.getString("StatusManagementDialog.0") + booking.getBookingId()); //$NON-NLS-1$
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLocationRelativeTo(POSUtil.getFocusedWindow());
		initComponents();
	}

	private void initComponents() {

		setLayout(new BorderLayout(10, 10));

		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT, 10, 10);

		JPanel statusButtonPanel = new JPanel(flowLayout);
		int buttonWidth = 130;
		int buttonHeight = 80;

		PosButton btnSeat = new PosButton(Messages.getString("StatusManagementDialog.2")); //$NON-NLS-1$
		PosButton btnComplete = new PosButton(BookingStatus.Complete.toString());
		PosButton btnNoAppear = new PosButton(Messages.getString("StatusManagementDialog.3"));
		PosButton btnChangeTable = new PosButton(Messages.getString("StatusManagementDialog.4")); //$NON-NLS-1$
		PosButton btnCancel = new PosButton("<html><center>" + Messages.getString("StatusManagementDialog.5") + "</center></html>"); //$NON-NLS-1$ //$NON-NLS-2$
		PosButton btnClose = new PosButton(Messages.getString("StatusManagementDialog.6")); //$NON-NLS-1$
		PosButton btnEditReservation = new PosButton(Messages.getString("StatusManagementDialog.7"));

		btnSeat.setPreferredSize(PosUIManager.getSize(buttonWidth, buttonHeight));
		btnComplete.setPreferredSize(PosUIManager.getSize(buttonWidth, buttonHeight));
		btnNoAppear.setPreferredSize(PosUIManager.getSize(buttonWidth, buttonHeight));
		btnChangeTable.setPreferredSize(PosUIManager.getSize(buttonWidth, buttonHeight));
		btnCancel.setPreferredSize(PosUIManager.getSize(buttonWidth, buttonHeight));
		btnClose.setPreferredSize(PosUIManager.getSize(buttonWidth, buttonHeight));
		btnEditReservation.setPreferredSize(PosUIManager.getSize(buttonWidth, buttonHeight));

		statusButtonPanel.add(btnSeat);
		statusButtonPanel.add(btnNoAppear);
		statusButtonPanel.add(btnChangeTable);
		statusButtonPanel.add(btnCancel);
		statusButtonPanel.add(btnClose);
		statusButtonPanel.add(btnEditReservation);

		// The seat button goes through selectBookingTables, not doSetSeat; the MQTT commands are
		// published only when that call returns without throwing.
		btnSeat.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					selectBookingTables();
					publishMqttCommands();
				} catch (TicketAlreadyExistsException ex) {
					POSMessageDialog.showError(POSUtil.getFocusedWindow(), ex.getMessage(), ex);
				} catch (Exception ex) {
					POSMessageDialog.showError(POSUtil.getFocusedWindow(), ex.getMessage(), ex);
				}
			}
		});

		// As with the other status buttons, the MQTT commands go out after the action returns,
		// including when the user declined or the booking was missing.
		btnNoAppear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doSetNoAppear();
				publishMqttCommands();
			}
		});

		// The table-change button runs the delay selection through doSetDelay.
		btnChangeTable.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doSetDelay();
				publishMqttCommands();
			}
		});

		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doSetCancel();
				publishMqttCommands();
			}
		});

		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doSetStatusClose();
				publishMqttCommands();
			}
		});

		// Editing the reservation publishes no MQTT commands.
		btnEditReservation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openBookingForm();
			}
		});

		JPanel closeButtonPanel = new JPanel(new MigLayout("al center, ins 0 5", "sg, fill", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		closeButtonPanel.add(new PosButton(new CloseDialogAction(this, Messages.getString("StatusManagementDialog.9")))); //$NON-NLS-1$

		add(statusButtonPanel);
		add(closeButtonPanel, BorderLayout.SOUTH);

		pack();
	}

	private void openBookingForm() {
		try {
			if (bookingInfo == null) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("StatusManagementDialog.10")); //$NON-NLS-1$
				return;
			}

			// The floor plan's customer booking panel is rebuilt only when the editor dialog ends
			// without cancel.
			TableBookingForm form = new TableBookingForm(bookingInfo, true);
			BeanEditorDialog dialog = new BeanEditorDialog(POSUtil.getFocusedWindow(), form);
			dialog.setOkButtonVisible(false);
			dialog.open();

			if (dialog.isCanceled()) {
				return;
			}

			floorPlanView.createCustomerBookingInfoPanel();
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}

	protected void doSetCancel() {
		try {
			// The question comes before the null check, so with no booking the user confirms first
			// and only then sees the message.
			int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(), Messages.getString("StatusManagementDialog.11"), //$NON-NLS-1$
					Messages.getString("StatusManagementDialog.12")); //$NON-NLS-1$
			if (option != JOptionPane.YES_OPTION) {
				return;
			}

			if (bookingInfo == null) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("StatusManagementDialog.13")); //$NON-NLS-1$
				return;
			}
			// The status text and closed flag are set in memory only; releaseBookedTables is what
			// saves the booking.
			bookingInfo.setStatus("cancel");
			bookingInfo.setClosed(true);
			releaseBookedTables();

			// releaseBookedTables already calls refresh, which disposes the dialog when a floor
			// plan view exists; this dispose also covers the case without one.
			dispose();
		} catch (Exception ex) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), ex.getMessage(), ex);
		}
	}

	protected void doSetStatusClose() {
		try {
			int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(), Messages.getString("StatusManagementDialog.14"), //$NON-NLS-1$
					Messages.getString("StatusManagementDialog.15")); //$NON-NLS-1$
			if (option != JOptionPane.YES_OPTION) {
				return;
			}

			if (bookingInfo == null) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("StatusManagementDialog.13")); //$NON-NLS-1$
				return;
			}
			bookingInfo.setStatus("close");
			bookingInfo.setClosed(true);
			releaseBookedTables();

			dispose();
		} catch (Exception ex) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), ex.getMessage(), ex);
		}
	}

	protected void doSetDelay() {
		try {
			if (bookingInfo == null) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("StatusManagementDialog.13")); //$NON-NLS-1$
				return;
			}

			// Tables are released only after the delay dialog closes without cancel, and then a
			// confirmation message is shown.
			DelaySelectionDialog dialog = new DelaySelectionDialog(bookingInfo);
			dialog.open();

			if (dialog.isCanceled()) {
				return;
			}
			releaseBookedTables();
			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("DelaySelectionDialog.9"));
			dispose();

		} catch (StaleStateException ex) {
			// A Hibernate stale-state conflict offers a reload, with this dialog passed as the
			// RefreshableView.
			POSMessageDialog.showMessageDialogWithReloadButton(POSUtil.getFocusedWindow(), this);

		} catch (Exception ex) {
			POSMessageDialog.showError(ex.getMessage());
		}

	}

	private void releaseBookedTables() throws Exception {
		List<ShopTable> shopTables = ShopTableDAO.getInstance().findByBookingInfo(bookingInfo.getId());

		for (ShopTable table : shopTables) {
			ShopTableStatus shopTableStatus = table.getShopTableStatus();
			// Tables without a status record are skipped entirely, so their booking id and
			// customer fields stay in place.
			if (shopTableStatus == null) {
				continue;
			}
			// For each table, the status is set to Available and its seat time removed, then
			// releaseTable updates the table, then the status row is updated. releaseTable handles
			// its own errors, so a failed table update does not stop the status update.
			shopTableStatus.setTableStatus(TableStatus.Available);
			shopTableStatus.removeProperty("seat.time");
			releaseTable(table);
			ShopTableStatusDAO.getInstance().update(shopTableStatus);
		}
		// The booking is saved once after all tables, with whatever status and closed flag the
		// caller set; refresh then redraws the floor plan and closes this dialog.
		BookingInfoDAO.getInstance().saveOrUpdate(bookingInfo);
		refresh();
	}

	protected void doSetNoAppear() {
		try {
			if (bookingInfo == null) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("StatusManagementDialog.13")); //$NON-NLS-1$
				return;
			}

			int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(), Messages.getString("StatusManagementDialog.19"), //$NON-NLS-1$
					Messages.getString("StatusManagementDialog.20")); //$NON-NLS-1$
			if (option != JOptionPane.YES_OPTION) {
				return;
			}

			// Unlike cancel and close, no-appear does not dispose the dialog itself and relies on
			// refresh inside releaseBookedTables.
			bookingInfo.setStatus("no appear");
			bookingInfo.setClosed(true);
			releaseBookedTables();
		} catch (Exception ex) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), ex.getMessage(), ex);
		}
	}

	protected void doSetSeat() {
		try {
			if (bookingInfo == null) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("StatusManagementDialog.13")); //$NON-NLS-1$
				return;
			}

			int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(), Messages.getString("StatusManagementDialog.22"), //$NON-NLS-1$
					Messages.getString("StatusManagementDialog.23")); //$NON-NLS-1$
			if (option != JOptionPane.YES_OPTION) {
				return;
			}

			bookingInfo.setStatus("seat");
			releaseBookedTables();
		} catch (Exception ex) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), ex.getMessage(), ex);
		}
	}

	private void selectBookingTables() throws TicketAlreadyExistsException {
		try {
			if (bookingInfo == null) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("StatusManagementDialog.13")); //$NON-NLS-1$
				return;
			}

			List<ShopTable> currentBookingTables = bookingInfo.getTables();
			int guestCount = bookingInfo.getGuestCount();
			// A guest count of zero stops seating with an error before any table is touched.
			if (guestCount == 0) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("StatusManagementDialog.25")); //$NON-NLS-1$
				return;
			}

			Date fromDate = bookingInfo.getFromDate();
			Date toDate = bookingInfo.getToDate();

			if (fromDate == null || toDate == null) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.30")); //$NON-NLS-1$
				return;
			}

			Date now = new Date();
			// A start time that has already passed is replaced by a one-hour slot at the current
			// hour, with minutes, seconds and milliseconds zeroed: at 14:37 the booking becomes
			// 14:00 to 15:00.
			if (fromDate.getTime() < now.getTime()) {
				Calendar cal = Calendar.getInstance();
				int hour = cal.get(Calendar.HOUR);
				cal.set(Calendar.HOUR, hour);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				Date startTime = cal.getTime();

				cal.set(Calendar.HOUR, hour + 1);
				Date endTime = cal.getTime();

				bookingInfo.setFromDate(startTime);
				bookingInfo.setToDate(endTime);
			}

			// This dialog is disposed before the full-screen table selection opens.
			dispose();

			BookingTableSelectionDialog tableSelectionView = BookingTableSelectionDialog.getInstance();
			tableSelectionView.setBookingInfo(bookingInfo);

			// The shared selection view is reset and loaded with this booking before it opens; a
			// cancel there returns before any session is opened, so nothing is saved.
			tableSelectionView.clearAllFloorSelection(false);
			tableSelectionView.updateView();
			tableSelectionView.openFullScreen();

			if (tableSelectionView.isCanceled()) {
				return;
			}

			List<ShopTable> previousTables = tableSelectionView.getPreviousTables();

			Transaction transaction = null;

			Session session = null;
			try {
				session = BookingInfoDAO.getInstance().createNewSession();
				transaction = session.beginTransaction();
				if (previousTables != null && !previousTables.isEmpty()) {
					// Tables chosen before but missing from the booking's current list are freed,
					// and only those that still carry this booking's id. E.g. previous {T1, T2}
					// and current {T2, T3} frees T1 if its booking id matches.
					List<ShopTable> freeShopTables = CollectionUtils.subtract(previousTables, currentBookingTables).stream()
							.filter(table -> bookingInfo.getId().equals(table.getCurrentBookingId())).collect(Collectors.toList());
					ShopTableDAO.getInstance().freeBookedShopTables(freeShopTables, session);
				}
				seatTables(currentBookingTables, session);
				// The user is asked while the transaction is open. Answering No sets the status to
				// seat; any other answer keeps the booking's existing status.
				int option = POSMessageDialog.showYesNoQuestionDialog(this, Messages.getString("StatusManagementDialog.26"), //$NON-NLS-1$
						Messages.getString("StatusManagementDialog.27")); //$NON-NLS-1$
				if (option == JOptionPane.NO_OPTION) {
					bookingInfo.setStatus("seat");
				}

				BookingInfoDAO.getInstance().update(bookingInfo, session);
				transaction.commit();
			} catch (Exception e) {
				// Any failure rolls back the freeing and seating together and is rethrown, so the
				// outer handlers show a reload or error dialog; the finally block closes the
				// session in every case.
				if (transaction != null) {
					transaction.rollback();
				}
				throw e;
			} finally {
				BookingInfoDAO.getInstance().closeSession(session);
			}
			refresh();
		} catch (StaleStateException ex) {
			POSMessageDialog.showMessageDialogWithReloadButton(POSUtil.getFocusedWindow(), this);
		} catch (Exception ex) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), ex.getMessage(), ex);
		}
	}

	private void seatTables(List<ShopTable> tables, Session session) {
		for (ShopTable table : tables) {
			
			// A table held by a different booking is skipped unless that table reports Available.
			if(StringUtils.isNotBlank(table.getCurrentBookingId()) && !table.getCurrentBookingId().equals(bookingInfo.getId()) && !table.getTableStatus().equals(TableStatus.Available)) {
				continue;
			}
			
			ShopTableStatus tableStatus = table.getShopTableStatus();
			
			// Because && binds tighter than ||, a table is seated only when a status record exists
			// and is either Available or Booked for this same booking. E.g. Booked by this booking
			// is seated, while Seat, or Booked by another booking, is skipped.
			if(tableStatus == null || !TableStatus.Available.equals(tableStatus.getTableStatus()) && !(TableStatus.Booked.equals(tableStatus.getTableStatus()) && table.getCurrentBookingId().equals(bookingInfo.getId()))) {
				continue;
			}

			tableStatus.setTableStatus(TableStatus.Seat);
			// The seat time is stored as text formatted by ShopTable.bookingDateFormat under the
			// same seat.time key that releaseBookedTables removes.
			tableStatus.addProperty("seat.time", ShopTable.bookingDateFormat.format(new Date()));
			table.setCurrentBookingId(bookingInfo.getId());
			table.setCustomerName(bookingInfo.getCustomerName());
			String customerId = bookingInfo.getCustomerId();
			if (StringUtils.isNotBlank(customerId)) {
				// RES_NO and shop.table_customer.id are the same keys releaseTable removes, so
				// seating and release stay in step.
				table.addProperty("shop.table_customer.id", customerId);
			}
			table.addProperty("RES_NO", bookingInfo.getBookingId());

			// Both updates join the caller's session, so they commit or roll back together with
			// the freed tables and the booking.
			ShopTableStatusDAO.getInstance().update(tableStatus, session);

			ShopTableDAO.getInstance().update(table, session);
		}
	}

	/**
	 * Clears the booking id, customer name and id and RES_NO. Errors are shown here, not rethrown.
	 */
	private void releaseTable(ShopTable table) {
		try {
			table.setCurrentBookingId(null);
			table.setCustomerName(null);
			table.removeProperty("RES_NO");
			table.removeProperty("shop.table_customer.id");

			// This update goes through the DAO without a caller session, unlike the updates in
			// seatTables.
			ShopTableDAO.getInstance().update(table);
		} catch (Exception ex) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), ex.getMessage(), ex);
		}
	}

	@Override
	public void refresh() {
		// Without a floor plan view the dialog stays open, so callers that must close it also call
		// dispose themselves.
		if (floorPlanView == null) {
			return;
		}
		floorPlanView.refresh();
		dispose();
	}
	
	private void publishMqttCommands() {
		OroMqttClient mqttClient = OroMqttClient.getInstance();
		// Publishes the payloads "1" and then "2" to the MQTT-COMMAND topic through
		// publishOnThread.
		mqttClient.publishOnThread("MQTT-COMMAND", "1");
		mqttClient.publishOnThread("MQTT-COMMAND", "2");
	}
}

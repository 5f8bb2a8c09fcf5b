package com.telvelix.floorplan.ui;

import com.telvelix.floorplan.Messages;
import com.telvelix.model.BookingInfo;
import com.telvelix.model.dao.BookingInfoDAO;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * One of today's bookings in the reservation panel of the floor plan: its time, booking number,
 * customer, guests and tables. A click opens the booking's status dialog, as a click on a booked
 * table does.
 */
public class FloorBookingView extends JPanel {
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a"); //$NON-NLS-1$

	private BookingInfo bookingInfo;
	private FloorPlanView floorPlanView;

	public FloorBookingView(BookingInfo bookingInfo, FloorPlanView floorPlanView) {
		this.bookingInfo = bookingInfo;
		this.floorPlanView = floorPlanView;

		initComponents();
	}

	private void initComponents() {
		setLayout(new MigLayout("fillx, ins 5, gapy 2", "[grow]", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		setBorder(BorderFactory.createLineBorder(Color.GRAY));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		JLabel timeLabel = new JLabel(timeFormat.format(bookingInfo.getFromDate()) + " - " + timeFormat.format(bookingInfo.getToDate())); //$NON-NLS-1$
		timeLabel.setFont(timeLabel.getFont().deriveFont(Font.BOLD));

		add(timeLabel, "wrap"); //$NON-NLS-1$
		add(createLabel("TableBookingBrowser.3", bookingInfo.getBookingId()), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$
		add(createLabel("TableBookingBrowser.6", bookingInfo.getCustomerName()), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$
		add(createLabel("TableBookingBrowser.12", String.valueOf(bookingInfo.getGuestCount())), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$
		add(createLabel("TableBookingBrowser.10", bookingInfo.getBookedTableNumbers()), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				openStatusDialog();
			}
		});
	}

	private JLabel createLabel(String captionKey, String value) {
		return new JLabel(Messages.getString(captionKey) + ": " + StringUtils.defaultString(value)); //$NON-NLS-1$
	}

	/**
	 * The booking is read again first, so the dialog acts on its stored state and not on the one
	 * loaded with the panel.
	 */
	private void openStatusDialog() {
		try {
			BookingInfo booking = BookingInfoDAO.getInstance().findById(bookingInfo.getId());
			if (booking == null) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorView.21")); //$NON-NLS-1$
				return;
			}
			StatusManagementDialog dialog = new StatusManagementDialog(booking, floorPlanView);
			dialog.open();
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}
}

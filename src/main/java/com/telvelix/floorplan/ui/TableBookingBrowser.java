/*
 * Swing panel that lists table reservations, filters them and moves each one through its seat,
 * delay, no-appear, cancel and close states. The constructor builds the UI and then loads today's
 * bookings, and every later reload goes through either loadTodaysBookings or searchBookings,
 * chosen by the Today toggle. Selecting a row refreshes that booking from the database and enables
 * only the buttons that suit its status. The buttons share one ActionListener that dispatches on
 * the source button, and status changes update the booking and its shop tables in a single
 * Hibernate transaction.
 */
package com.telvelix.floorplan.ui;

import com.telvelix.IconFactory;
import com.telvelix.floorplan.Messages;
import com.telvelix.floorplan.dao.FloorplanDAO;
import com.telvelix.floorplan.ui.booking.DelaySelectionDialog;
import com.telvelix.model.BookingInfo;
import com.telvelix.model.ShopTable;
import com.telvelix.model.ShopTableStatus;
import com.telvelix.model.TableStatus;
import com.telvelix.model.dao.BookingInfoDAO;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.model.dao.ShopTableStatusDAO;
import com.telvelix.model.dao.TerminalDAO;
import com.telvelix.model.util.DateUtil;
import com.telvelix.swing.BeanTableModel;
import com.telvelix.swing.OverflowCombobox;
import com.telvelix.swing.POSTextField;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosScrollPane;
import com.telvelix.swing.PosTable;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.QwertyKeyPad;
import com.telvelix.swing.TransparentPanel;
import com.telvelix.swing.WrapLayout;
import com.telvelix.ui.dialog.BeanEditorDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.util.UiUtil;
import com.telvelix.util.POSUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import jiconfont.icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.jdesktop.swingx.JXDatePicker;

/**
 * Acts as its own ActionListener for the nine booking action buttons, so actionPerformed must
 * compare the event source against each of those fields.
 */
public class TableBookingBrowser extends TransparentPanel implements ActionListener {

	private PosButton addButton;
	private PosButton editButton;
	private PosButton deleteButton;

	private PosButton seatButton;
	private PosButton noAppearButton;
	private PosButton delayButton;
	private PosButton closeButton;
	private PosButton cancelButton;
	private PosButton dialogCloseButton;
	private JButton previousButton;
	private JButton nextButton;

	/**
	 * Holds the BookingInfo rows shown in bookingTable, and the search, add and delete paths
	 * replace or extend it. Callers map view indexes to it through convertRowIndexToModel.
	 */
	private BeanTableModel<BookingInfo> bookingTableModel;
	/**
	 * Starts selected. While selected, searches ignore the date pickers and ask only for today's
	 * bookings.
	 */
	private JToggleButton todayToggleButton;
	private JXDatePicker startDatePicker;
	private JXDatePicker endDatePicker;
	private PosTable bookingTable;

	/**
	 * Items are localized labels. The lowercased selection is passed as the status filter, and a
	 * value equal to "all" is turned into null so that no status filter is applied.
	 */
	private JComboBox<String> statusComboBox;
	private POSTextField searchField;
	/**
	 * Starts collapsed. It is expanded when the search field gains focus and collapsed when it
	 * loses focus, and the keyboard button toggles it.
	 */
	private QwertyKeyPad keyPad;
	private PosButton keyboardButton;
	private PosButton deleteAllButton;
	private JLabel fromDateLabel;
	private JLabel toDateLabel;

	/**
	 * initUi must run before loadTodaysBookings, because the load reads statusComboBox and
	 * searchField, which only exist once the UI has been built.
	 */
	public TableBookingBrowser() {
		initUi();
		loadTodaysBookings();
	}

	private void initUi() {
		// Column order matters: setDateRenderer below targets indexes 1 and 2, which are the
		// from-date and to-date columns added second and third here.
		bookingTableModel = new BeanTableModel<BookingInfo>(BookingInfo.class, 20);
		bookingTableModel.addColumn(Messages.getString("TableBookingBrowser.3"), BookingInfo.PROP_BOOKING_ID); //$NON-NLS-1$
		bookingTableModel.addColumn(Messages.getString("TableBookingBrowser.4"), "formattedFromDate"); //$NON-NLS-1$ //$NON-NLS-2$
		bookingTableModel.addColumn(Messages.getString("TableBookingBrowser.5"), "formattedToDate"); //$NON-NLS-1$ //$NON-NLS-2$
		bookingTableModel.addColumn(Messages.getString("TableBookingBrowser.6"), "customerName"); //$NON-NLS-1$ //$NON-NLS-2$
		bookingTableModel.addColumn(Messages.getString("TableBookingBrowser.8"), "customerPhone"); //$NON-NLS-1$ //$NON-NLS-2$
		bookingTableModel.addColumn(Messages.getString("TableBookingBrowser.10"), "bookedTableNumbers"); //$NON-NLS-1$ //$NON-NLS-2$
		bookingTableModel.addColumn(Messages.getString("TableBookingBrowser.12"), BookingInfo.PROP_GUEST_COUNT); //$NON-NLS-1$
		bookingTableModel.addColumn(Messages.getString("TableBookingBrowser.13"), BookingInfo.PROP_STATUS); //$NON-NLS-1$

		bookingTable = new PosTable(bookingTableModel);
		bookingTable.setRowHeight(50);
		// Adjusting events come in bursts while the user drags a selection. Only the final event
		// updates the buttons, so each selection triggers one database refresh.
		bookingTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}
				updateButtonStates();
			}
		});
		setDateRenderer(1); //Format The Date From
		setDateRenderer(2); //Format The Date To

		setLayout(new BorderLayout(5, 5));

		JPanel filterPanel = createFilterPanel();

		add(filterPanel, BorderLayout.NORTH);
		add(new PosScrollPane(bookingTable));

		keyPad = new QwertyKeyPad();
		keyPad.setCollapsed(true);
		JPanel southPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
		southPanel.add(keyPad, "wrap, grow"); //$NON-NLS-1$
		southPanel.add(createButtonPanel(), "grow"); //$NON-NLS-1$
		add(southPanel, BorderLayout.SOUTH);
	}

	/**
	 * Formats a column's value with DateUtil only when it is a Date. Any other value, such as a
	 * preformatted string, passes through to the default renderer unchanged.
	 */
	private void setDateRenderer(int columnIndex) {
		bookingTable.getColumn(columnIndex).setCellRenderer(new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				if (value instanceof Date) {
					return super.getTableCellRendererComponent(table, DateUtil.formatFullDateAndTimeAsString((Date) value), isSelected, hasFocus, row, column);
				}
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
		});
	}

	/**
	 * Does nothing when no row is selected, so clearing the selection leaves the buttons as the
	 * last selected booking set them. The booking is refreshed first, so the status compared here
	 * is the stored one and not a stale copy held by the table model.
	 */
	private void updateButtonStates() {
		int selectedRow = bookingTable.getSelectedRow();
		if (selectedRow < 0)
			return;
		int modelRow = bookingTable.convertRowIndexToModel(selectedRow);
		BookingInfo bookingInfo = bookingTableModel.getRow(modelRow);
		if (bookingInfo == null)
			return;

		BookingInfoDAO.getInstance().refresh(bookingInfo);

		// Cancelled, closed and no-appear bookings are final: only add and delete stay enabled.
		if (bookingInfo.getStatus().equals("cancel") || bookingInfo.getStatus().equals("close") || bookingInfo.getStatus().equals("no appear")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			addButton.setEnabled(true);
			deleteButton.setEnabled(true);
			seatButton.setEnabled(false);
			delayButton.setEnabled(false);
			noAppearButton.setEnabled(false);
			editButton.setEnabled(false);
			cancelButton.setEnabled(false);
			closeButton.setEnabled(false);

		}
		else if (bookingInfo.getStatus().equals("seat")) { //$NON-NLS-1$
			delayButton.setEnabled(false);
			noAppearButton.setEnabled(false);
			deleteButton.setEnabled(false);
			seatButton.setEnabled(false);
			addButton.setEnabled(true);
			editButton.setEnabled(true);
			cancelButton.setEnabled(true);
			closeButton.setEnabled(true);
		}
		else if (bookingInfo.getStatus().equals("open")) { //$NON-NLS-1$
			delayButton.setEnabled(true);
			noAppearButton.setEnabled(true);
			deleteButton.setEnabled(false);
			seatButton.setEnabled(true);
			addButton.setEnabled(true);
			editButton.setEnabled(true);
			cancelButton.setEnabled(true);
			closeButton.setEnabled(true);
		}
		else {
			delayButton.setEnabled(true);
			noAppearButton.setEnabled(true);
			deleteButton.setEnabled(true);
			seatButton.setEnabled(true);
			addButton.setEnabled(true);
			editButton.setEnabled(true);
			cancelButton.setEnabled(true);
			closeButton.setEnabled(true);

		}
	}

	private JPanel createButtonPanel() {
		// MigLayout "split 9" packs the nine action buttons into one right-aligned cell. The close
		// and keyboard buttons share a second cell through "split 2".
		JPanel buttonPanel = new JPanel(new MigLayout("fillx", "[][right]", ""));
		addButton = new PosButton(Messages.getString("TableBookingBrowser.20"));
		editButton = new PosButton(Messages.getString("TableBookingBrowser.21"));
		deleteButton = new PosButton(Messages.getString("TableBookingBrowser.22"));
		deleteAllButton = new PosButton(Messages.getString("TableBookingBrowser.23"));

		seatButton = new PosButton(Messages.getString("TableBookingBrowser.24"));
		noAppearButton = new PosButton(Messages.getString("TableBookingBrowser.25"));
		delayButton = new PosButton(Messages.getString("TableBookingBrowser.26"));
		cancelButton = new PosButton(Messages.getString("TableBookingBrowser.27"));
		closeButton = new PosButton(Messages.getString("TableBookingBrowser.28"));
		dialogCloseButton = new PosButton(Messages.getString("TableBookingBrowser.29"));

		keyboardButton = new PosButton(IconFactory.getIcon("/images/", "keyboard.png")); //$NON-NLS-1$ //$NON-NLS-2$
		keyboardButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				keyPad.setCollapsed(!keyPad.isCollapsed());
			}
		});

		// Both start hidden. showButtonsForDialog reveals them when the browser is hosted in its
		// own window.
		dialogCloseButton.setVisible(false);
		keyboardButton.setVisible(false);

		addButton.addActionListener(this);
		editButton.addActionListener(this);
		deleteButton.addActionListener(this);
		deleteAllButton.addActionListener(this);

		seatButton.addActionListener(this);
		noAppearButton.addActionListener(this);
		delayButton.addActionListener(this);
		cancelButton.addActionListener(this);
		closeButton.addActionListener(this);

		int iconSize = PosUIManager.getSize(16);
		previousButton = new JButton();
		previousButton.setIcon(IconFontSwing.buildIcon(GoogleMaterialDesignIcons.NAVIGATE_BEFORE, iconSize));
		nextButton = new JButton();
		nextButton.setIcon(IconFontSwing.buildIcon(GoogleMaterialDesignIcons.NAVIGATE_NEXT, iconSize));

		buttonPanel.add(addButton, "right, split 9"); //$NON-NLS-1$
		buttonPanel.add(editButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(deleteAllButton);

		buttonPanel.add(seatButton);
		buttonPanel.add(noAppearButton);
		buttonPanel.add(delayButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(closeButton);

		buttonPanel.add(dialogCloseButton, "right, split 2"); //$NON-NLS-1$
		buttonPanel.add(keyboardButton, "h 40!"); //$NON-NLS-1$

		// Disposes whatever window contains this panel, so this button only makes sense once the
		// panel sits inside a window.
		dialogCloseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Window window = SwingUtilities.getWindowAncestor(TableBookingBrowser.this);
				window.dispose();
			}
		});
		return buttonPanel;
	}

	protected void doSeatBookingInfo() {
		try {
			int selectedRow = bookingTable.getSelectedRow();
			if (selectedRow < 0) {
				POSMessageDialog.showError(this, Messages.getString("TableBookingBrowser.34")); //$NON-NLS-1$
				return;
			}

			selectedRow = bookingTable.convertRowIndexToModel(selectedRow);
			BookingInfo bookingInfo = bookingTableModel.getRow(selectedRow);

			if (bookingInfo != null) {

			}
		}
		catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}

	/**
	 * Refreshes the booking before opening the editor so the form starts from the stored values.
	 * The editor edits the same object held in the model, so a redraw is enough to show the
	 * changes once the dialog is not cancelled.
	 */
	protected void doEdit() {
		try {
			int selectedRow = bookingTable.getSelectedRow();
			if (selectedRow < 0) {
				POSMessageDialog.showError(this, Messages.getString("TableBookingBrowser.35")); //$NON-NLS-1$
				return;
			}

			int modelRow = bookingTable.convertRowIndexToModel(selectedRow);
			BookingInfo bookingInfo = bookingTableModel.getRow(modelRow);

			if (bookingInfo == null) {
				return;
			}

			BookingInfoDAO.getInstance().refresh(bookingInfo);
			TableBookingForm editor = new TableBookingForm(bookingInfo);
			BeanEditorDialog dialog = new BeanEditorDialog(editor);
			dialog.open();

			if (dialog.isCanceled()) {
				return;
			}
			bookingTableModel.fireTableDataChanged();
		}
		catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}

	/**
	 * The saved bean is appended straight to the model without a new query, so it shows up even
	 * when it falls outside the current date or status filter.
	 */
	private void addBooking() {
		BookingInfo bookingInfo = new BookingInfo();
		TableBookingForm editor = new TableBookingForm(bookingInfo);
		BeanEditorDialog dialog = new BeanEditorDialog(editor);
		dialog.open();

		if (dialog.isCanceled())
			return;
		bookingInfo = editor.getBean();
		bookingTableModel.addRow(bookingInfo);
	}

	/**
	 * After a Yes confirmation, frees every shop table linked to the booking and deletes the
	 * booking in one transaction. A failure rolls both back and reaches the outer catch, which
	 * shows the error.
	 */
	private void deleteBooking() {
		try {
			int selectedRow = bookingTable.getSelectedRow();
			if (selectedRow < 0) {
				POSMessageDialog.showError(this, Messages.getString("TableBookingBrowser.35")); //$NON-NLS-1$
				return;
			}

			int index = bookingTable.convertRowIndexToModel(selectedRow);
			BookingInfo bookingInfo = bookingTableModel.getRow(index);
			if (bookingInfo == null)
				return;

			BookingInfoDAO.getInstance().refresh(bookingInfo);

			int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(), Messages.getString("TableBookingBrowser.9"), Messages.getString("TableBookingForm.19")); //$NON-NLS-1$ //$NON-NLS-2$
			// Anything but Yes leaves the booking alone.
			if (option != JOptionPane.YES_OPTION) {
				return;
			}

			// The linked tables are looked up before the transaction session opens, using the
			// booking's database id.
			List<ShopTable> shopTables = ShopTableDAO.getInstance().findByBookingInfo(bookingInfo.getId());

			Transaction tx = null;
			Session txnSession = null;
			try {
				txnSession = ShopTableDAO.getInstance().createNewSession();
				tx = txnSession.beginTransaction();

				if (shopTables != null && !shopTables.isEmpty()) {
					ShopTableDAO.getInstance().freeBookedShopTables(shopTables, txnSession);
				}
				BookingInfoDAO.getInstance().delete(bookingInfo, txnSession);
				tx.commit();
			}
			catch (Exception ex) {
				if (tx != null) {
					tx.rollback();
				}
				throw ex;
			}
			finally {
				// The session is closed on both success and failure. The table is reloaded only
				// after a successful commit.
				ShopTableDAO.getInstance().closeSession(txnSession);
			}
			// Reloads through the current filter so the deleted row disappears and the rest
			// reflect the committed state.
			searchBookings();
		}

		catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}

	private JPanel createFilterPanel() {

		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new WrapLayout(WrapLayout.LEADING));

		// The pickers start at the current month's first and last day and stay hidden while the
		// Today toggle is selected.
		startDatePicker = UiUtil.getCurrentMonthStart();
		startDatePicker.setVisible(false);

		endDatePicker = UiUtil.getCurrentMonthEnd();
		endDatePicker.setVisible(false);

		fromDateLabel = new JLabel(Messages.getString("TableBookingBrowser.37")); //$NON-NLS-1$
		fromDateLabel.setVisible(false);
		toDateLabel = new JLabel(Messages.getString("TableBookingBrowser.38")); //$NON-NLS-1$
		toDateLabel.setVisible(false);
		JLabel statusLabel = new JLabel(Messages.getString("TableBookingBrowser.39")); //$NON-NLS-1$
		todayToggleButton = new JToggleButton(Messages.getString("TableBookingBrowser.40")); //$NON-NLS-1$
		todayToggleButton.setSelected(true);
		JButton searchButton = new JButton(Messages.getString("TableBookingBrowser.41")); //$NON-NLS-1$

		String[] items = { Messages.getString("TableBookingBrowser.42"), Messages.getString("TableBookingBrowser.43"), //$NON-NLS-1$ //$NON-NLS-2$
				Messages.getString("TableBookingBrowser.44"), Messages.getString("TableBookingBrowser.45"), //$NON-NLS-1$ //$NON-NLS-2$
				Messages.getString("TableBookingBrowser.46"), Messages.getString("TableBookingBrowser.47") }; //$NON-NLS-1$ //$NON-NLS-2$
		statusComboBox = new OverflowCombobox(items);
		statusComboBox.setPreferredSize(PosUIManager.getSize(100, 22));

		JLabel searchLabel = new JLabel(Messages.getString("TableBookingBrowser.48")); //$NON-NLS-1$
		searchField = new POSTextField(20);
		// Pressing Enter in the search field runs the search with the current filters.
		searchField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchBookings();
			}
		});
		searchField.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				keyPad.setCollapsed(true);
			}

			@Override
			public void focusGained(FocusEvent e) {
				keyPad.setCollapsed(false);
			}
		});

		JButton resetButton = new JButton("Reset");
		resetButton.addActionListener(e -> resetFilters());

		filterPanel.add(todayToggleButton);
		JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
		separator.setPreferredSize(PosUIManager.getSize(10, 20));
		filterPanel.add(separator);
		filterPanel.add(fromDateLabel);
		filterPanel.add(startDatePicker);
		filterPanel.add(toDateLabel);
		filterPanel.add(endDatePicker);
		filterPanel.add(searchLabel);
		filterPanel.add(searchField);
		filterPanel.add(statusLabel);
		filterPanel.add(statusComboBox);
		filterPanel.add(searchButton);
		filterPanel.add(resetButton);
		filterPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), Messages.getString("TableBookingBrowser.54"))); //$NON-NLS-1$

		searchButton.addActionListener(e -> searchBookings());
		// Changing the status selection reruns the search at once, so no separate click is needed.
		statusComboBox.addActionListener(e -> searchBookings());
		todayToggleButton.addActionListener(e -> onTodayToggle(e));
		return filterPanel;
	}

	/**
	 * Restores the default filters: empty name, the first status item, the current month range and
	 * the Today view. setSelected does not fire an ActionEvent, so the date fields are hidden and
	 * today's bookings are loaded explicitly here rather than through onTodayToggle.
	 */
	private void resetFilters() {
		searchField.setText("");
		statusComboBox.setSelectedIndex(0);
		// Each call creates a fresh picker only to read its date, which gives the same month
		// bounds that createFilterPanel used.
		startDatePicker.setDate(UiUtil.getCurrentMonthStart().getDate());
		endDatePicker.setDate(UiUtil.getCurrentMonthEnd().getDate());

		todayToggleButton.setSelected(true);

		setDateFieldsVisible(false);
		loadTodaysBookings();
	}

	/**
	 * Toggled on, it hides the date range and loads today's bookings. Toggled off, it shows the
	 * pickers and searches their current range at once.
	 */
	private void onTodayToggle(ActionEvent event) {
		try {
			JToggleButton todayToggle = (JToggleButton) event.getSource();
			boolean isToday = todayToggle.isSelected();
			if (isToday) {
				setDateFieldsVisible(false);
				loadTodaysBookings();
			}
			else {
				setDateFieldsVisible(true);
				searchBookings();
			}
		}
		catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}

	private void setDateFieldsVisible(boolean visible) {
		fromDateLabel.setVisible(visible);
		toDateLabel.setVisible(visible);
		startDatePicker.setVisible(visible);
		endDatePicker.setVisible(visible);
	}

	/**
	 * Uses the status and customer-name filters but no dates. The DAO decides what counts as
	 * today.
	 */
	private void loadTodaysBookings() {

		// Only works when the lowercased label of the selected item equals "all" for the
		// all-statuses entry. Otherwise that label would be sent as a real status filter.
		String status = ((String) statusComboBox.getSelectedItem()).toLowerCase();
		if (status.equals("all")) { //$NON-NLS-1$
			status = null;
		}
		String customerName = searchField.getText();
		List<BookingInfo> rows = FloorplanDAO.getInstance().getTodaysBooking(status, customerName);
		bookingTableModel.setRows(rows);
	}

	/**
	 * Either delegates to the Today load, or validates the picked range and queries it. Missing
	 * dates or a start after the end produce a message and leave the table unchanged.
	 */
	private void searchBookings() {
		try {

			if (todayToggleButton.isSelected()) {
				loadTodaysBookings();
				return;
			}

			if (startDatePicker.getDate() == null || endDatePicker.getDate() == null) {
				JOptionPane.showMessageDialog(null, Messages.getString("TableBookingBrowser.56")); //$NON-NLS-1$
				return;
			}

			if (startDatePicker.getDate().getTime() > endDatePicker.getDate().getTime()) {
				JOptionPane.showMessageDialog(null, Messages.getString("TableBookingBrowser.57")); //$NON-NLS-1$
				return;
			}

			bookingTableModel.getRows().clear();
			// Widens the range to whole days. A start of the 5th at 15:30 and an end of the 7th at
			// 09:00 become the 5th at 00:00 through the end of the 7th, so bookings earlier on the
			// first day or later on the last day are included.
			Date fromDate = DateUtil.startOfDay(startDatePicker.getDate());
			Date toDate = DateUtil.endOfDay(endDatePicker.getDate());
			String status = ((String) statusComboBox.getSelectedItem()).toLowerCase();
			if (status.equals("all")) { //$NON-NLS-1$
				status = null;
			}

			String customerName = searchField.getText();
			List<BookingInfo> allBookingInfo = FloorplanDAO.getInstance().getAllBookingInfoByDate(fromDate, toDate, status, customerName);
			bookingTableModel.setRows(allBookingInfo);
		}
		catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}

	/**
	 * Applies one of the status actions to the selected booking. Delay saves immediately through
	 * its own dialog. Seat, cancel, no appear and close each ask for confirmation and then update
	 * the booking and its tables in one transaction. An unknown status leaves option at -1 and
	 * returns without changes.
	 */
	public void setBookingStatus(String status) {
		int index = bookingTable.getSelectedRow();
		if (index < 0) {
			POSMessageDialog.showError(this, Messages.getString("TableBookingBrowser.59")); //$NON-NLS-1$
			return;
		}

		index = bookingTable.convertRowIndexToModel(index);
		BookingInfo bookingInfo = bookingTableModel.getRow(index);

		if (bookingInfo == null) {
			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.36")); //$NON-NLS-1$
			return;
		}

		BookingInfoDAO.getInstance().refresh(bookingInfo);

		try {
			String statusString = null;
			int option = -1;
			List<ShopTable> tables = bookingInfo.getTables();

			if (status.equals("seat")) { //$NON-NLS-1$

				// Seating needs at least one table assigned to the booking, because the seat
				// branch below writes the booking onto each table.
				if (tables == null || tables.size() == 0) {
					POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("TableBookingBrowser.64")); //$NON-NLS-1$
					return;
				}
				option = POSMessageDialog
						.showYesNoQuestionDialog(POSUtil.getFocusedWindow(),
								Messages.getString("TableBookingForm.37") + bookingInfo.getBookingId() + Messages.getString("TableBookingForm.38"), //$NON-NLS-1$ //$NON-NLS-2$
								Messages.getString("TableBookingForm.39")); //$NON-NLS-1$
				statusString = "seat"; //$NON-NLS-1$
				// Seat is the only action that clears the closed flag. Cancel, no appear and close
				// set it, and that flag decides below whether the tables are re-fetched and
				// unlinked.
				bookingInfo.setClosed(false);
			}
			else if (status.equals("cancel")) { //$NON-NLS-1$
				option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(),
						Messages.getString("TableBookingForm.42") + bookingInfo.getBookingId() + Messages.getString("TableBookingForm.50"), //$NON-NLS-1$ //$NON-NLS-2$
						Messages.getString("TableBookingForm.52")); //$NON-NLS-1$
				statusString = "cancel"; //$NON-NLS-1$
				bookingInfo.setClosed(true);
			}
			else if (status.equals("delay")) { //$NON-NLS-1$

				// Delay skips the shared transaction: the dialog edits the booking, and a plain
				// saveOrUpdate stores it unless the dialog was cancelled.
				DelaySelectionDialog dialog = new DelaySelectionDialog(bookingInfo);
				dialog.open();
				if (dialog.isCanceled()) {
					return;
				}
				BookingInfoDAO.getInstance().saveOrUpdate(bookingInfo);
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("DelaySelectionDialog.9"));
				return;
			}
			else if (status.equals("no appear")) { //$NON-NLS-1$
				option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(),
						Messages.getString("TableBookingForm.45") + bookingInfo.getBookingId() + Messages.getString("TableBookingBrowser.60"), //$NON-NLS-1$ //$NON-NLS-2$
						Messages.getString("TableBookingBrowser.61")); //$NON-NLS-1$
				statusString = "no appear"; //$NON-NLS-1$
				bookingInfo.setClosed(true);
			}
			else if (status.equals("close")) { //$NON-NLS-1$
				option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(),
						Messages.getString("TableBookingForm.45") + bookingInfo.getBookingId() + Messages.getString("TableBookingBrowser.62"), //$NON-NLS-1$ //$NON-NLS-2$
						Messages.getString("TableBookingBrowser.63")); //$NON-NLS-1$
				statusString = "close"; //$NON-NLS-1$
				bookingInfo.setClosed(true);
			}
			if (option != JOptionPane.YES_OPTION) {
				return;
			}
			// For closing actions the linked tables are looked up by booking id rather than taken
			// from the booking's own list, so every table that currently points at this booking is
			// released.
			if (bookingInfo.isClosed()) {
				tables = ShopTableDAO.getInstance().findByBookingInfo(bookingInfo.getId());
			}

			TerminalDAO dao = TerminalDAO.getInstance();

			// try-with-resources closes the session after commit or rollback. The inner catch
			// rolls back and rethrows, so the outer catch shows a generic failure message and the
			// success message is skipped.
			try (Session txnSession = dao.createNewSession()) {
				Transaction tx = null;
				try {
					tx = txnSession.beginTransaction();
					List<ShopTableStatus> statusList = new ArrayList<>();
					// Tables without a status record are skipped. The other statuses are refreshed
					// inside this session before FloorplanDAO receives them together with the
					// booking.
					for (ShopTable shopTable : tables) {
						ShopTableStatus shopStatus = shopTable.getStatus();
						if (shopStatus == null)
							continue;

						ShopTableStatusDAO.getInstance().refresh(shopStatus, txnSession);
						statusList.add(shopStatus);
					}

					FloorplanDAO.getInstance().setBookingStatus(bookingInfo, statusString, statusList, txnSession);

					for (ShopTable shopTable : tables) {
						boolean updated = false;
						ShopTableDAO.getInstance().refresh(shopTable, txnSession);
						// cancel, no appear and close mark the booking closed, so the tables linked
						// to it lose the booking link, the RES_NO property and the customer name and
						// id. Seat clears the closed flag, so this branch and the seat branch below
						// never both apply.
						if (bookingInfo.isClosed()) {
							shopTable.setCurrentBookingId(null);
							shopTable.removeProperty("RES_NO"); //$NON-NLS-1$
							shopTable.removeProperty("shop.table_customer.id"); //$NON-NLS-1$
							shopTable.setCustomerName(null);
							updated = true;
						}

						// Seating marks each table as Seat and copies the booking id, the RES_NO
						// property and the customer name onto it. The customer id is copied only
						// when it is not blank.
						if (statusString.equals("seat")) { //$NON-NLS-1$
							updated = true;
							shopTable.setTableStatus(TableStatus.Seat);

							String customerId = bookingInfo.getCustomerId();
							if (StringUtils.isNotBlank(customerId)) {
								shopTable.addProperty("shop.table_customer.id", customerId); //$NON-NLS-1$
							}
							shopTable.setCurrentBookingId(bookingInfo.getId());
							shopTable.addProperty("RES_NO", bookingInfo.getBookingId()); //$NON-NLS-1$
							shopTable.setCustomerName(bookingInfo.getCustomerName());
						}
						// A table is saved only when one of the two branches changed it.
						if (updated) {
							ShopTableDAO.getInstance().saveOrUpdate(shopTable, txnSession);
						}
					}
					tx.commit();
				}
				catch (Exception exp) {
					if (tx != null) {
						tx.rollback();
					}
					throw exp;
				}
			}
			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.64")); //$NON-NLS-1$
		}
		catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.65"), e); //$NON-NLS-1$

		}
	}

	/**
	 * After any handled action the selection is cleared. The resulting selection event finds no
	 * row, so updateButtonStates returns early and the button states are not recalculated.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addButton) {
			addBooking();
		}
		else if (e.getSource() == editButton) {
			doEdit();
		}
		else if (e.getSource() == deleteButton) {
			deleteBooking();
		}
		else if (e.getSource() == deleteAllButton) {
			deleteAllBookings();
		}
		else if (e.getSource() == seatButton) {
			setBookingStatus("seat"); //$NON-NLS-1$
		}
		else if (e.getSource() == delayButton) {
			setBookingStatus("delay"); //$NON-NLS-1$
		}
		else if (e.getSource() == noAppearButton) {
			setBookingStatus("no appear"); //$NON-NLS-1$
		}
		else if (e.getSource() == cancelButton) {
			setBookingStatus("cancel"); //$NON-NLS-1$
		}
		else if (e.getSource() == closeButton) {
			setBookingStatus("close"); //$NON-NLS-1$
		}

		bookingTable.clearSelection();
	}

	/**
	 * Checks the table's visible row count first, so an empty view only gets a message. After
	 * confirmation the DAO reports success or failure as a boolean, and the view is reloaded in
	 * either case.
	 */
	private void deleteAllBookings() {
		int rowCount = bookingTable.getRowCount();
		if (rowCount == 0) {
			POSMessageDialog.showMessage(Messages.getString("TableBookingBrowser.0"));
			return;
		}
		
		int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(), Messages.getString("TableBookingBrowser.65"), Messages.getString("TableBookingForm.19"));
		if (option != JOptionPane.YES_OPTION) {
			return;
		}

		boolean deleted = FloorplanDAO.getInstance().deleteAllReservations();
		if (deleted) {
			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("TableBookingBrowser.66"));
		}
		else {
			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("TableBookingBrowser.67"));
		}
		if(todayToggleButton.isSelected()) {
			loadTodaysBookings();
		}else {
			searchBookings();
		}
	}

	/**
	 * Shows the close button, which disposes the hosting window, and the keyboard button that
	 * toggles the on-screen keypad. Call it once the panel is placed in a dialog.
	 */
	public void showButtonsForDialog() {
		dialogCloseButton.setVisible(true);
		keyboardButton.setVisible(true);
	}
}

/*
 * Edits a table booking. The user picks a start and end date, hour and minute, a guest count and a
 * customer, then toggles reservable tables shown as buttons in a wrapping panel. Changing the
 * date, time, guest or customer fields only highlights the refresh button. doRefresh then loads
 * the tables booked in that window, disables those buttons and reselects the booking's own free
 * tables. The selectedTables list and the selectedCapacity counter are shared by the refresh
 * logic, each table button's toggle handler and updateModel, which checks times, capacity and
 * conflicts before writing the fields into the BookingInfo. save runs updateModel, then stores the
 * booking, seats its tables and frees released ones in one Hibernate transaction.
 */
package com.telvelix.floorplan.ui;

import com.telvelix.customer.CustomerSelectorDialog;
import com.telvelix.customer.CustomerSelectorFactory;
import com.telvelix.floorplan.Messages;
import com.telvelix.floorplan.dao.FloorplanDAO;
import com.telvelix.main.Application;
import com.telvelix.model.BookingInfo;
import com.telvelix.model.Customer;
import com.telvelix.model.ShopTable;
import com.telvelix.model.ShopTableStatus;
import com.telvelix.model.Store;
import com.telvelix.model.TableStatus;
import com.telvelix.model.dao.BookingInfoDAO;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.model.dao.ShopTableStatusDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.model.util.IllegalModelStateException;
import com.telvelix.swing.IntegerTextField;
import com.telvelix.swing.POSComboBox;
import com.telvelix.swing.POSToggleButton;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosScrollPane;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.WrapLayout;
import com.telvelix.ui.BeanEditor;
import com.telvelix.ui.dialog.NumberSelectionDialog2;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.util.UiUtil;
import com.telvelix.util.POSUtil;
import com.telvelix.versioning.VersionInfo;
import com.orocube.rest.service.mqtt.OroMqttClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.jdesktop.swingx.JXDatePicker;

/**
 * Form for creating, editing or viewing one BookingInfo. It also listens to its own date, time,
 * guest and customer fields through actionPerformed, so any change to them marks the refresh
 * button.
 */
public class TableBookingForm extends BeanEditor<BookingInfo> implements ActionListener {
	private JLabel messageLabel;
	private IntegerTextField guestCountField;
	private JXDatePicker fromDatePicker;
	private JXDatePicker toDatePicker;
	private POSComboBox fromHourCombo;
	private POSComboBox fromMinuteCombo;
	private POSComboBox toHourCombo;
	private POSComboBox toMinuteCombo;
	private PosButton customerSelectButton;
	private JTextField customerField;
	
	protected String searchParameter;
	protected Date startDateForSearchBooking;
	protected Date endDateForSearchBooking;
	private Customer customer;
	
	/**
	 * Base minute step for both minute combos. They offer 0, half of it, all of it and one and a
	 * half times it, which with 30 gives 0, 15, 30 and 45.
	 */
	private final int defaultSlotMinutes = 30;
	private final int buttonHeight = 40;
	private final int dateButtonWidth = 40; 
	private final int defaultGuestStep = 15;
	private final int maxButtonWidth = 100;
	
	/**
	 * Tables currently toggled on for this booking. createTablePanel creates the list;
	 * highlightSelectedTables, updateView and the button handlers fill it; updateModel writes it
	 * into the bean.
	 */
	private List<ShopTable> selectedTables;
	/**
	 * Set by updateModel to tables the bean held before that are no longer selected and whose
	 * current booking id is this booking's. save frees them inside its transaction.
	 */
	private List<ShopTable> releasedTables;
	
	private JLabel availableCapacityLabel;
	private JLabel selectedCapacityLabel;
	/**
	 * Sum of the max capacity of the selected tables, shown in selectedCapacityLabel. The toggle
	 * handler adds or subtracts each table's capacity as it is switched.
	 */
	private long selectedCapacity = 0;
	private JPanel tablePanel;
	/**
	 * Capacity that ShopTableDAO reports for the current window. loadBookedTables reloads it, and
	 * updateModel compares the guest count against it.
	 */
	private Long totalCapacity;
	private PosButton refreshButton;
	/**
	 * Tables the user toggled off. The button handler adds each one at most once and removes it
	 * when it is toggled back on.
	 */
	private ArrayList<ShopTable> unselectedTables;
	/**
	 * Store settings loaded in populateForm. updateTableButton reads its fonts and free-table
	 * colors from here.
	 */
	private Store store;
	/**
	 * Only changes the title that getDisplayText returns.
	 */
	private boolean viewMode;
	
	public TableBookingForm(BookingInfo bookingInfo) {
		this(bookingInfo, false);
	}
	
	/**
	 * The order of steps matters. initComponents builds the fields and table buttons that
	 * populateForm then fills with defaults, and setBean runs only once every field exists.
	 * Setting the default hour fires the combo listeners, which raise the refresh highlight, so
	 * the highlight is cleared last.
	 */
	public TableBookingForm(BookingInfo bookingInfo, boolean viewMode) {
		this.viewMode = viewMode;
		
		setPreferredSize(PosUIManager.getSize(800, 550));

		initComponents();
		
		populateForm(bookingInfo);
		
		setBean(bookingInfo);
		
		setRefreshHighlight(false);
	}

	/**
	 * Fills in defaults. The start and end dates come from the bean, or today when a date is null.
	 * Each date also becomes the lower bound of its picker's month view, so earlier days can't be
	 * picked. The start is set to the next hour, both minutes to 0, the customer is left empty and
	 * the guest count is set to two.
	 */
	private void populateForm(BookingInfo bookingInfo) {
		store = DataProvider.get().getStore();
		messageLabel.setText(Messages.getString("TableBookingForm.54"));
		Date fromDate = bookingInfo.getFromDate() == null ? new Date() : bookingInfo.getFromDate();
		fromDatePicker.setDate(fromDate);
		Calendar cal = fromDatePicker.getMonthView().getCalendar();
		cal.setTime(fromDate);
		fromDatePicker.getMonthView().setLowerBound(cal.getTime());

		Date toDate = bookingInfo.getToDate() == null ? new Date() : bookingInfo.getToDate();
		toDatePicker.setDate(toDate);
		cal.setTime(toDate);
		toDatePicker.getMonthView().setLowerBound(cal.getTime());
		
		// Runs after both dates are set because, at 23:xx, it moves both pickers to the next day.
		selectCurrentHour();
		fromMinuteCombo.setSelectedIndex(0);
		toMinuteCombo.setSelectedIndex(0);
		customerField.setText("");
		guestCountField.setText("2");
	}
	
	/**
	 * Asks the DAO for the capacity of the window built from the pickers and combos, passing the
	 * bean along with it.
	 */
	private Long getTotalCapacity() {
     return ShopTableDAO.getInstance().getTotalCapacity(getStartDate(),getEndDate(),getBean());

	}

	/**
	 * Builds every widget and wires its listeners. Changing the start date or start hour also
	 * moves the end date and end hour. Every date, time, guest and customer field also reports to
	 * this form's actionPerformed, which only highlights refresh.
	 */
	private void initComponents() {
		
		
		customerField = new JTextField();
		customerSelectButton = new PosButton(Messages.getString("TableBookingForm.25")); //$NON-NLS-1$
		fromDatePicker = UiUtil.getCurrentMonthStart();
		fromDatePicker.setPreferredSize(PosUIManager.getSize(0, buttonHeight));
		((JButton)fromDatePicker.getComponent(1)).setPreferredSize(PosUIManager.getSize(dateButtonWidth, 0));
		// Picking a start day copies it to the end day, or the day after when the start hour is 23,
		// so a booking within one day needs only one date pick.
		fromDatePicker.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				Date toDate = fromDatePicker.getDate();
				// The selected hour is boxed, so it is compared as an Integer. A null start date
				// passes straight through and leaves the end picker empty.
				if(toDate != null && Integer.valueOf(23).equals(fromHourCombo.getSelectedItem())){
					toDate = DateUtils.addDays(toDate, 1);
				}
				toDatePicker.setDate(toDate);
				
			}
		});
		
		toDatePicker = UiUtil.getCurrentMonthEnd();
		// Both date pickers report to this form, so any date change marks the table view as stale.
		fromDatePicker.addActionListener(this);
		toDatePicker.addActionListener(this);
		toDatePicker.setPreferredSize(PosUIManager.getSize(0, buttonHeight));
		((JButton)toDatePicker.getComponent(1)).setPreferredSize(PosUIManager.getSize(dateButtonWidth, 0));
		
		// Boxed hours 0 through 23. Both hour combo models are built on this same Vector, and code
		// elsewhere selects and casts these values as Integer.
		Vector hours = new Vector<>();
		for (int i = 0; i <= 23; i++) {
			hours.add(i);
		}
		
		setLayout(new BorderLayout());
		JPanel dateSelectionPanel = new JPanel();
		// Three columns: right-aligned captions, a growing middle cell holding the inputs, and a
		// last column for trailing buttons.
		dateSelectionPanel.setLayout(new MigLayout("fillx", " [][grow][]", ""));
		
		JLabel lblFrom = new JLabel(Messages.getString("TableBookingForm.0")); //$NON-NLS-1$
		JLabel lblFromDate = new JLabel(Messages.getString("TableBookingForm.1")); //$NON-NLS-1$
		JLabel lblFromHour = new JLabel(Messages.getString("TableBookingForm.2")); //$NON-NLS-1$
		
		JLabel lblFromMinute = new JLabel(Messages.getString("TableBookingForm.3")); //$NON-NLS-1$ 
		JLabel lblTo = new JLabel(Messages.getString("TableBookingForm.4")); //$NON-NLS-1$
		JLabel lblToDate = new JLabel(Messages.getString("TableBookingForm.5")); //$NON-NLS-1$
		JLabel lblToHour = new JLabel(Messages.getString("TableBookingForm.6")); //$NON-NLS-1$
		JLabel lblToMinute = new JLabel(Messages.getString("TableBookingForm.7")); //$NON-NLS-1$
		JLabel lblCustomer = new JLabel(Messages.getString("TableBookingForm.8")); //$NON-NLS-1$
		
		messageLabel = new JLabel();
		JLabel lblGuestCount = new JLabel("Guest count");
		guestCountField = new IntegerTextField();
		// Users don't type into this field. The value comes from openGuestCountDialog, and
		// populateForm later replaces this initial text with 2.
		guestCountField.setText(Messages.getString("TableBookingForm.69")); //$NON-NLS-1$
		guestCountField.setEditable(false);
		
		// Start and end each need their own model, because a DefaultComboBoxModel holds the
		// selected item and a shared model would tie the two selections together.
		DefaultComboBoxModel fromMinuteModel = new DefaultComboBoxModel<>();
		fromMinuteModel.addElement(0);
		fromMinuteModel.addElement(defaultSlotMinutes/2);
		fromMinuteModel.addElement(defaultSlotMinutes);
		fromMinuteModel.addElement(defaultSlotMinutes + defaultSlotMinutes/2);
		
		DefaultComboBoxModel toMinuteModel = new DefaultComboBoxModel<>();
		toMinuteModel.addElement(0);
		toMinuteModel.addElement(defaultSlotMinutes/2);
		toMinuteModel.addElement(defaultSlotMinutes);
		toMinuteModel.addElement(defaultSlotMinutes + defaultSlotMinutes/2);
		
		fromHourCombo = new POSComboBox();
		fromHourCombo.setPreferredSize(PosUIManager.getSize(maxButtonWidth, 0));
		fromHourCombo.setModel(new DefaultComboBoxModel<>(hours));
		
		fromMinuteCombo = new POSComboBox();
		fromMinuteCombo.setPreferredSize(PosUIManager.getSize(maxButtonWidth, 0));
		fromMinuteCombo.setModel(fromMinuteModel);
		
		toHourCombo = new POSComboBox();
		toHourCombo.setPreferredSize(PosUIManager.getSize(maxButtonWidth, 0));
		toHourCombo.setModel(new DefaultComboBoxModel<>(hours));
		// The end hour starts at 1, one past the start combo's default of 0. populateForm later
		// moves the start hour, and this hour follows it through the listener below.
		toHourCombo.setSelectedIndex(1);

		toMinuteCombo = new POSComboBox();
		toMinuteCombo.setPreferredSize(PosUIManager.getSize(maxButtonWidth, 0));
		toMinuteCombo.setModel(toMinuteModel);
		
		// These four listeners only raise the refresh highlight. The booked-table view is not
		// recomputed until doRefresh runs.
		fromHourCombo.addActionListener(this);
		fromMinuteCombo.addActionListener(this);
		toHourCombo.addActionListener(this);
		toMinuteCombo.addActionListener(this);
		
		// The end hour follows the start hour by one, and 23 wraps to 0 of the day after the start
		// date. Setting toHourCombo also fires its listener, which highlights refresh.
		fromHourCombo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Integer fromHour = (Integer) fromHourCombo.getSelectedItem();
				Integer toHour = 0;
				Date toDate = fromDatePicker.getDate();
				// For any start hour other than 23, the end date is reset to the start date. For
				// example, start hour 18 gives end hour 19 on the start date.
				if(fromHour == 23){
					toHour = 0;
					toDate = toDate == null ? null : DateUtils.addDays(toDate, 1);
				}else{
					toHour = fromHour + 1;
				}
				
				toDatePicker.setDate(toDate);
				toHourCombo.setSelectedItem(toHour);
				
			}
		});
		
		
		dateSelectionPanel.add(lblFrom, "right");
		// split 6 packs the date, hour and minute captions and inputs into the single growing
		// middle cell; wrap ends the row.
		dateSelectionPanel.add(lblFromDate, "split 6");
		dateSelectionPanel.add(fromDatePicker, "gapright 10");
		dateSelectionPanel.add(lblFromHour);
		dateSelectionPanel.add(fromHourCombo, "gapright 10");
		dateSelectionPanel.add(lblFromMinute);
		dateSelectionPanel.add(fromMinuteCombo, "gapright 10, wrap");
		dateSelectionPanel.add(lblTo, "right");
		dateSelectionPanel.add(lblToDate, "split 6");
		dateSelectionPanel.add(toDatePicker, "gapright 10");
		dateSelectionPanel.add(lblToHour);
		dateSelectionPanel.add(toHourCombo, "gapright 10");
		dateSelectionPanel.add(lblToMinute);
		dateSelectionPanel.add(toMinuteCombo, "gapright 10, wrap");
		
		customerSelectButton.setPreferredSize(PosUIManager.getSize(0, 30));
		customerField.setPreferredSize(PosUIManager.getSize(0, 30));
		guestCountField.setPreferredSize(PosUIManager.getSize(0, 30));
		
		
		customerField.setEditable(false);
		guestCountField.addActionListener(this);
		customerField.addActionListener(this);
		
		PosButton guestCountButton = new PosButton(Messages.getString("TableBookingForm.75")); //$NON-NLS-1$
		guestCountButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				openGuestCountDialog();
			}
			
		});
		
		guestCountButton.setPreferredSize(PosUIManager.getSize(0, 30));
		dateSelectionPanel.add(lblGuestCount, "right");
		// The field and its button share one cell, and only the field grows.
		dateSelectionPanel.add(guestCountField, "split 2, grow");
		dateSelectionPanel.add(guestCountButton, "wrap");
		dateSelectionPanel.add(lblCustomer, "right");
		dateSelectionPanel.add(customerField, "split 2, grow");
		dateSelectionPanel.add(customerSelectButton, "wrap");
		
		int fontSize = 18;
		JLabel lblAvailableCapacity = new JLabel(Messages.getString("TableBookingForm.76")); //$NON-NLS-1$
		Font plainFont = new Font(lblAvailableCapacity.getFont().getFontName(), Font.PLAIN, PosUIManager.getSize(fontSize));
		lblAvailableCapacity.setFont(plainFont);
		
		availableCapacityLabel = new JLabel();
		JLabel lblSelectedGuestCount = new JLabel(Messages.getString("TableBookingForm.79")); //$NON-NLS-1$
		selectedCapacityLabel = new JLabel();

		Font boldFont = new Font(lblSelectedGuestCount.getFont().getFontName(), Font.BOLD, PosUIManager.getSize(fontSize));
		availableCapacityLabel.setFont(boldFont);
		selectedCapacityLabel.setFont(boldFont);
		
		lblSelectedGuestCount.setFont(plainFont);
		
		// skip 1 leaves the caption column empty. Both capacity captions, their values and the
		// refresh button sit on one row.
		dateSelectionPanel.add(lblAvailableCapacity, "split 5, skip 1");
		dateSelectionPanel.add(availableCapacityLabel, "");
		dateSelectionPanel.add(lblSelectedGuestCount, "");
		dateSelectionPanel.add(selectedCapacityLabel, "");
		
		refreshButton = new PosButton(Messages.getString("TableBookingForm.84")); //$NON-NLS-1$
		refreshButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				doRefresh();
			}
		});
		dateSelectionPanel.add(refreshButton, "gapleft 10, wrap");

		add(dateSelectionPanel, BorderLayout.NORTH);
		
		// createTablePanel runs here, so reservable tables are loaded while the form is being
		// built.
		PosScrollPane scrollPane = new PosScrollPane(createTablePanel());
		scrollPane.setBorder(BorderFactory.createCompoundBorder(
			    BorderFactory.createEmptyBorder(0, 0, 0, 0),
			    BorderFactory.createTitledBorder(null, Messages.getString("TableBookingForm.86"), TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION) //$NON-NLS-1$
			));
		add(scrollPane, BorderLayout.CENTER);
		
		initActionHandlers();
	}
	
	/**
	 * Checks the window, then redraws every table button from scratch. All buttons are first
	 * deselected and the selection is emptied. A table booked in the window is disabled as booked,
	 * unless it is one of this saved booking's tables and the booking is in the window; all other
	 * tables are redrawn as free. Finally the booking's own tables are reselected: all of them if
	 * none overlaps the booked list, only the free ones if some overlap, and all of them again
	 * when every one overlaps but the booking lies in the window.
	 */
	protected void doRefresh() {
		try {
			BookingInfo bookingInfo = getBean();
			
			if(fromDatePicker.getDate() == null || toDatePicker.getDate() == null) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.30")); //$NON-NLS-1$
				return;
			}
			
			Date startDate = getStartDate();
			Date endDate = getEndDate();
			
			// A past start is refused only for new bookings, whose id is blank; a saved booking
			// may still show past times.
			if (startDate.getTime() < getNowMillis() && StringUtils.isBlank(bookingInfo.getId())) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.31")); //$NON-NLS-1$
				return;
			}

			// Equal start and end times pass this check; updateModel rejects them.
			if (startDate.getTime() > endDate.getTime()) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.32")); //$NON-NLS-1$
				return;
			}
			
			if(guestCountField.getText().equals("")) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.88")); //$NON-NLS-1$
				return;
			}
	
			// Besides returning the booked tables, this reloads totalCapacity and updates both
			// capacity labels.
			List<ShopTable> bookedTables = getBookedTables();
			
			Component[] tableButtons = tablePanel.getComponents();
			for (Component button : tableButtons) {
				if(button instanceof TableButton) {
					((TableButton) button).setSelected(false);
				}
			}
			
			// Resetting the selection before the pass makes the counter and label start at zero.
			selectedTables.clear();
			selectedCapacity = 0;
			selectedCapacityLabel.setText(selectedCapacity + "");
			
			for (Component button : tableButtons) {
				if(button instanceof TableButton) {
					TableButton tableButton = (TableButton)button;
					ShopTable table = tableButton.getTable();
					if(bookedTables.contains(table)) {
						// Such a table stays enabled but unselected, so the user can keep it in
						// this booking.
						if(bookingInfo.getId() != null && bookingInfo.getTables().contains(table) && isBookedInRange(bookingInfo)) {
							tableButton.setSelected(false);
							updateTableButton(tableButton, table);
						}
						else {
							markTableBooked(tableButton, table);
						}
					}
					else {
						updateTableButton(tableButton, table);
					}
				}
			}
			// Cleared again because highlightSelectedTables below appends to selectedTables rather
			// than replacing it.
			selectedTables.clear();
			selectedCapacity = 0;
			selectedCapacityLabel.setText(selectedCapacity + "");
			
			setRefreshHighlight(false);
			
			// A booking with no tables stops here with nothing selected.
			if(bookingInfo == null || bookingInfo.getTables() == null || bookingInfo.getTables().isEmpty())
				return;
			
			// These are the booking's tables that also appear in the booked list, matched by
			// equals.
			Collection intersection = CollectionUtils.intersection(bookedTables, bookingInfo.getTables());
			if(intersection == null || intersection.isEmpty()) {
				highlightSelectedTables(tableButtons, bookingInfo.getTables());
				return;
			}
				
			// These are the booking's tables that no other booking holds in this window.
			List<ShopTable> freeOwnTables = (List<ShopTable>) CollectionUtils.subtract(bookingInfo.getTables(), intersection);
			if(freeOwnTables == null || freeOwnTables.isEmpty()) {
				if(isBookedInRange(bookingInfo)) {
					highlightSelectedTables(tableButtons, bookingInfo.getTables());
				}
			}
			else {
				highlightSelectedTables(tableButtons, freeOwnTables);
			}
			 
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
		
	}
	
	/**
	 * Matches buttons to the given tables by id rather than by equals. Each match is selected,
	 * appended to selectedTables, and its capacity added to a total that restarts at zero. For
	 * example, two matched tables of capacity 4 and 6 show 10. Callers clear selectedTables first,
	 * because this method does not.
	 */
	private void highlightSelectedTables(Component[] components, List<ShopTable> bookedTables) {
		selectedCapacity = 0;
	
		for (Component button: components) {
			if(button instanceof TableButton) {
				TableButton tableButton = (TableButton)button;
				ShopTable table = tableButton.getTable();
				for (ShopTable bookedTable: bookedTables) {
					if(table.getId().equals(bookedTable.getId())) {
						tableButton.setSelected(true);
						selectedCapacity += bookedTable.getCapacity();
						selectedTables.add(table);
					}				
				}
			}
		}
		
		selectedCapacityLabel.setText(selectedCapacity + "");
	}

	private List<ShopTable> getBookedTables() {
		return loadBookedTables(false);
	}

	/**
	 * Loads the tables booked in the current window, reloads totalCapacity and recomputes
	 * selectedCapacity from selectedTables. When nothing is selected but some tables are booked,
	 * it sums the capacities of the booking's own tables instead, so a saved booking still shows
	 * its size. Both labels are updated as a side effect.
	 */
	private List<ShopTable> loadBookedTables(boolean updateView) {
		List<ShopTable> bookedTables = FloorplanDAO.getInstance().getAllBookedTablesByDate(getStartDate(), getEndDate());
		totalCapacity = getTotalCapacity();
		selectedCapacity = getSelectedCapacity();
		BookingInfo bookingInfo = getBean();
			
		if(selectedCapacity == 0 && !bookedTables.isEmpty() && bookingInfo.getTables() != null && !bookingInfo.getTables().isEmpty()) {
			for (ShopTable table: bookingInfo.getTables()) {
				selectedCapacity += table.getCapacity();
			}
		}
		availableCapacityLabel.setText(totalCapacity + ",");
		selectedCapacityLabel.setText(selectedCapacity + "");
		return bookedTables;
	}

	/**
	 * Builds one TableButton per reservable table that has a floor id; tables without one are
	 * skipped. It also creates both selection lists, so it has to run before any refresh or
	 * toggle. When no tables are found, a message is shown.
	 */
	private JPanel createTablePanel() {
		tablePanel = new JPanel(new WrapLayout(FlowLayout.LEADING));
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		List<ShopTable> tables = ShopTableDAO.getInstance().findReservableTables();
		if(tables == null || tables.isEmpty()) {
			POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.94")); //$NON-NLS-1$
		}
		
		selectedTables = new ArrayList<>();
		unselectedTables = new ArrayList<>();
		
		for (ShopTable table: tables) {
			if(table.getFloorId() == null)
				continue;
			// Types are initialized first because the button text reads getTypesAsString.
			ShopTableDAO.getInstance().initializeTypes(table);
			
			TableButton tableButton = new TableButton(table);
			tablePanel.add(tableButton);
		}
		
		return tablePanel;
	}
	
	public void initActionHandlers() {
		
		customerSelectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openCustomerSelector();
			}
		});
	}

	/**
	 * Selects the hour after now as the start hour; for example, at 14:20 it selects 15. At 23:xx
	 * the next hour is 0 of the following day, so both pickers move to that day first. Selecting
	 * the hour fires the combo listener, which sets the end hour one later.
	 */
	private void selectCurrentHour() {
		Calendar nextHour = Calendar.getInstance();
		nextHour.add(Calendar.HOUR_OF_DAY, 1);
		if (nextHour.get(Calendar.HOUR_OF_DAY) == 0) {
			fromDatePicker.setDate(nextHour.getTime());
			toDatePicker.setDate(nextHour.getTime());
		}
		fromHourCombo.setSelectedItem(nextHour.get(Calendar.HOUR_OF_DAY));
	}
	
	@Override
	public boolean save() {
		try {
			if (!updateModel()) {
				return false;
			}
			
			BookingInfo bookingInfo = getBean();
			Transaction tx = null;
			Session session = null;
			try {
				session = BookingInfoDAO.getInstance().createNewSession();
				tx = session.beginTransaction();
				BookingInfoDAO.getInstance().saveOrUpdate(bookingInfo, session);
				String status = bookingInfo.getStatus();
				List<ShopTable> tablesToUpdate = new ArrayList<>();
				// The loop runs over a separate list built from the bean's tables.
				tablesToUpdate.addAll(bookingInfo.getTables());
				if ("seat".equals(status)) {
					for (ShopTable table : tablesToUpdate) {
						// A table is skipped when it is held by another booking and is not marked
						// Available. A table with no booking id, with this booking's id, or marked
						// Available goes on.
						if(StringUtils.isNotBlank(table.getCurrentBookingId()) 
								&& !table.getCurrentBookingId().equals(bookingInfo.getId()) 
								&& !table.getTableStatus().equals(TableStatus.Available)) 
							continue;
								
						// Reloads the table inside this session so the status checks below see the
						// stored state.
						ShopTableDAO.getInstance().refresh(table, session);
						// Only an Available table, or one Booked for this booking, becomes Seat.
						// Every table that is not skipped still gets this booking's id, customer
						// and reservation number.
						if (TableStatus.Available.equals(table.getTableStatus()) || (TableStatus.Booked.equals(table.getTableStatus()) && table.getCurrentBookingId().equals(bookingInfo.getId()))) {
							table.setTableStatus(TableStatus.Seat);
						}
						String customerId = bookingInfo.getCustomerId();
						if(StringUtils.isNotBlank(customerId)) {
							table.addProperty("shop.table_customer.id", customerId);
						}
						
						table.setCurrentBookingId(bookingInfo.getId());
						table.addProperty("RES_NO", bookingInfo.getBookingId());
						table.setCustomerName(bookingInfo.getCustomerName());
						ShopTableDAO.getInstance().update(table, session);
						// The separate status record, when there is one, moves to Seat under the
						// same rule.
						ShopTableStatus shopTableStatus = table.getShopTableStatus();
						if (shopTableStatus != null && (TableStatus.Available.equals(shopTableStatus.getTableStatus()) || TableStatus.Booked.equals(shopTableStatus.getTableStatus()) && table.getCurrentBookingId().equals(bookingInfo.getId()))) {
							shopTableStatus.setTableStatus(TableStatus.Seat);
							ShopTableStatusDAO.getInstance().update(shopTableStatus, session);
						}
					}
				}
				
				// releasedTables is filled by updateModel earlier in this call.
				if(CollectionUtils.isNotEmpty(releasedTables)) {
					ShopTableDAO.getInstance().freeBookedShopTables(releasedTables, session);
				}
				tx.commit();
			} catch (Exception e) { 
				if (tx != null) {
					tx.rollback();
				}
				throw e;
			} finally {
				BookingInfoDAO.getInstance().closeSession(session);
			}
			// Runs after commit, outside the transaction.
			boolean updated = FloorplanDAO.getInstance().updateBookingStatus();
			if(updated) {
				OroMqttClient.getInstance().publishOnThread("MQTT-COMMAND", "1");
			}
			return true;
		} catch (Exception e) {
			POSMessageDialog.showError(this, Messages.getString("TableBookingForm.20"), e); //$NON-NLS-1$
			return false;
		}
	}
	
	/**
	 * Loads a saved booking into the form: guest count, customer, tables, and start and end date,
	 * hour and minute. updateTableButtons then redraws the buttons. A new booking, one with a null
	 * id, only runs doRefresh with the defaults.
	 */
	protected void updateView() {
		try {
			BookingInfo bookingInfo = getBean();
			if(bookingInfo == null) {
				return;
			}
			
			if(bookingInfo.getId() == null) {
				doRefresh();
				return;
			}
			
			guestCountField.setText(bookingInfo.getGuestCount().toString());
			customer = bookingInfo.getCustomer();
			
			if(customer != null){
				customerField.setText(customer.toString());
			}
			
			if(bookingInfo.getTables() != null) {
				// Seeds the selection with the booking's tables, so capacity sums and updateModel
				// see them before any toggle.
				selectedTables.addAll(bookingInfo.getTables());
			}
			
			if(bookingInfo.getFromDate() != null){
				Calendar fromCalendar = Calendar.getInstance();
				fromCalendar.setTime(bookingInfo.getFromDate());
				fromDatePicker.setDate(fromCalendar.getTime());
				Integer hour = fromCalendar.get(Calendar.HOUR_OF_DAY);
				fromHourCombo.setSelectedItem(hour);
				
				// The Swing combo is not editable, so a minute outside 0, 15, 30 and 45 leaves the
				// previous selection in place.
				fromMinuteCombo.setSelectedItem(fromCalendar.get(Calendar.MINUTE));
			}
			
			// The end fields are set after the start fields, because selecting the start hour
			// resets the end date and hour through its listener.
			if(bookingInfo.getToDate() != null){
				Calendar toCalendar = Calendar.getInstance();
				toCalendar.setTime(bookingInfo.getToDate());
				toDatePicker.setDate(toCalendar.getTime());
				Integer hour = toCalendar.get(Calendar.HOUR_OF_DAY);
				toHourCombo.setSelectedItem(hour);
				
				toMinuteCombo.setSelectedItem(toCalendar.get(Calendar.MINUTE));
			}
			if(customer == null) {
				customerField.setText(""); //$NON-NLS-1$
			}
			else {
				customerField.setText(customer.toString());
			}
				updateTableButtons();
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}
	
	/**
	 * Checks the form and copies it into the bean. It returns false after showing an error or when
	 * the user declines a warning. The checks run in this order: tables for seated bookings, dates
	 * present, past-start rules, start before end, guest count, conflicts with other bookings,
	 * total capacity, then per-table capacity. After that the fields are written, and a booking id
	 * is generated when missing.
	 */
	protected boolean updateModel() throws IllegalModelStateException {
		
		BookingInfo bookingInfo = getBean();
		if(selectedTables == null || selectedTables.isEmpty()) {
			if("seat".equals(bookingInfo.getStatus())) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.9")); //$NON-NLS-1$
				return false;
			}
		}
		
		if(fromDatePicker.getDate() == null || toDatePicker.getDate() == null) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.30")); //$NON-NLS-1$
			return false;
		}
		
		
		Date startDate = getStartDate();
		Date endDate = getEndDate();
		List<ShopTable> bookedTables = new ArrayList<>();
		
		List<ShopTable> tables = bookingInfo.getTables();
		if(tables != null) {
			bookedTables = tables;
		}
		if(CollectionUtils.isNotEmpty(bookedTables)) {
			// Only deselected tables whose current booking is this one are released, so a table
			// already taken by another booking is left alone.
			Collection<ShopTable> deselectedTables = CollectionUtils.subtract(bookedTables, selectedTables);
			releasedTables = deselectedTables.stream().filter(t -> bookingInfo.getId().equals(t.getCurrentBookingId())).collect(Collectors.toList());
		}
		
		// A past start is accepted only when a saved booking keeps both its tables and its start
		// time. Only the end, guest count and customer can then change.
		if (startDate.getTime() < getNowMillis()) {
			if(StringUtils.isBlank(bookingInfo.getId())) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.31")); //$NON-NLS-1$
				return false;
			}
			
			if(!CollectionUtils.isEqualCollection(selectedTables, bookedTables)) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.31")); //$NON-NLS-1$
				return false;
			}
			
			if(startDate.getTime() != bookingInfo.getFromDate().getTime()) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.31")); //$NON-NLS-1$
				return false;
			}
		}

		// Equal start and end times fail here, so every booking has a positive length.
		if (startDate.getTime() >= endDate.getTime()) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.32")); //$NON-NLS-1$
			return false;
		}
		
		if(guestCountField.getText().equals("")) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.96")); //$NON-NLS-1$
			return false;
		}
		
		List<ShopTable> allBookedTablesList = FloorplanDAO.getInstance().getAllBookedTablesByDate(getStartDate(), getEndDate());
		boolean bookedInRange = false;
		// bookedInRange is true when this booking is itself among the bookings in the window. In
		// that case, selected tables that show as booked are not treated as a conflict.
		List<BookingInfo> allBookingInfo = BookingInfoDAO.getInstance().getAllBookingInfoByDate(getStartDate(), getEndDate());
		for (BookingInfo bookingInfoObj : allBookingInfo) {
			if (bookingInfo.equals(bookingInfoObj)) {
				bookedInRange = true;
				break;
			}
		}

			Collection intersection = CollectionUtils.intersection(selectedTables, allBookedTablesList);
			if (!intersection.isEmpty() && intersection != null) {
				if (!bookedInRange) {
					POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.97")); //$NON-NLS-1$
					return false;
				}
			}

		if(startDate == null || endDate == null){
			POSMessageDialog.showError(POSUtil.getBackOfficeWindow(), Messages.getString("TableBookingForm.73")); //$NON-NLS-1$
			return false;
		}
		
		Integer fromHour = (Integer) fromHourCombo.getSelectedItem();
		Integer fromMinute = (Integer) fromMinuteCombo.getSelectedItem();
		Integer toHour = (Integer) toHourCombo.getSelectedItem();
		Integer toMinute = (Integer) toMinuteCombo.getSelectedItem();
		
		
		if(guestCountField.getText().isEmpty()) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(),Messages.getString("TableBookingForm.98")); //$NON-NLS-1$
			return false;
		}
		int guestCount = Integer.parseInt(guestCountField.getText());

		if (guestCount == 0) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.99")); //$NON-NLS-1$
			return false;
		}
			
		boolean ignoreOverCapacity  = false;
		
		// A guest count above the total capacity asks for confirmation. Accepting it also skips
		// the per-table checks below.
		if (totalCapacity < guestCount) {
			int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.100"), Messages.getString("TableBookingForm.101")); //$NON-NLS-1$ //$NON-NLS-2$
			if(option != JOptionPane.OK_OPTION) {
				return false;
			}
			ignoreOverCapacity  = true;
		}
		
		int selectedMaxCapacity = 0;
		int selectedMinCapacity = 0;
		// The dates are written before the table checks because those compare against
		// bookingInfo.getFromDate().
		bookingInfo.setFromDate(getStartDate());
		bookingInfo.setToDate(getEndDate());
		if(selectedTables != null && selectedTables.size() != 0){
			// Per-table checks run only for a future start with no accepted over-capacity warning.
			// They sum the max and min capacity of the selected tables. A table seated or serving
			// for another booking is refused when that booking ends after this one starts.
			if (!ignoreOverCapacity && startDate.getTime() > getNowMillis()) {
				for (ShopTable table : selectedTables) {
					selectedMaxCapacity += table.getCapacity();
					selectedMinCapacity += table.getMinCapacity();
					if (TableStatus.Seat.equals(table.getTableStatus()) && StringUtils.isNotBlank(table.getCurrentBookingId()) && !table.getCurrentBookingId().equals(bookingInfo.getId())) {
						BookingInfo tableBookingInfo = BookingInfoDAO.getInstance().get(table.getCurrentBookingId());
						if(tableBookingInfo.getToDate().getTime() > bookingInfo.getFromDate().getTime()) {
							POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.11")); //$NON-NLS-1$
							return false;
						}
						continue;
					}

					if (TableStatus.Serving.equals(table.getTableStatus())) {
						if (StringUtils.isNotBlank(table.getCurrentBookingId())) {
							if(!table.getCurrentBookingId().equals(bookingInfo.getId())) {
								BookingInfo tableBookingInfo = BookingInfoDAO.getInstance().get(table.getCurrentBookingId());
								if(tableBookingInfo.getToDate().getTime() > bookingInfo.getFromDate().getTime()) {
									POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.11")); //$NON-NLS-1$
									return false;
								}
							}
						}
						else if (StringUtils.isBlank(table.getCurrentBookingId())) {
							// A serving table with no booking is refused when this booking starts
							// within 30 minutes of now, before or after. For example, a start 20
							// minutes ahead is refused and one 45 minutes ahead passes.
							long diffMillis = bookingInfo.getFromDate().getTime() - getNowMillis();
							long bookingDiffMinutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(diffMillis));
							if(bookingDiffMinutes <= 30) {
								POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.11")); //$NON-NLS-1$
								return false;
							}
						}
						
					}
				}
				
				// For example, tables with max 4 and 6 for 12 guests ask to confirm being under
				// capacity. Tables with min 2 and 4 for 5 guests ask to confirm being over the
				// minimum, since 6 > 5.
				if (selectedMaxCapacity < guestCount) {
					int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.102"), Messages.getString("TableBookingForm.101")); //$NON-NLS-1$ //$NON-NLS-2$
					if (option != JOptionPane.OK_OPTION) {
						return false;
					}
				}
				if(selectedMinCapacity > guestCount) {
					int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(), Messages.getString("TableBookingForm.104"), Messages.getString("TableBookingForm.101")); //$NON-NLS-1$ //$NON-NLS-2$
					if (option != JOptionPane.OK_OPTION) {
						return false;
					}
				}
			}
		}
			
		
		bookingInfo.setStartHour(fromHour);
		bookingInfo.setStartMin(fromMinute);
		bookingInfo.setEndHour(toHour);
		bookingInfo.setEndMin(toMinute);
		bookingInfo.setGuestCount(guestCount);
		
		if(!customerField.getText().equals("")){
			bookingInfo.setCustomer(getCustomer());
		}
		
		// A booking without a status is saved as "open".
		if(bookingInfo.getStatus() == null) {
			bookingInfo.setStatus("open");
		}
		bookingInfo.setUser(Application.getCurrentUser());
		bookingInfo.setTables(selectedTables);

		if(bookingInfo.getBookingId() == null) {
			generateBookingId(bookingInfo);
		}
		
		// Returns false when generateBookingId failed and left the id null.
		return bookingInfo.getBookingId() != null;
	}
	
	/**
	 * Builds a candidate from today's two-digit year, zero-padded month and day, and four random
	 * digits padded with zeros, so a random 42 becomes 0042. Each attempt queries PROP_BOOKING_ID
	 * in a fresh session and stops when no booking matches. On a clash it retries with a candidate
	 * that ends in four random letters. Any error shows a message and leaves the id unset.
	 */
	private void generateBookingId(BookingInfo bookingInfo) {
		try {
			Calendar bookingCal = Calendar.getInstance();
			int year = bookingCal.get(Calendar.YEAR);
			int month = bookingCal.get(Calendar.MONTH) + 1;
			int day = bookingCal.get(Calendar.DATE);
			Random r = new Random();
			String randomDigits =  String.format("%04d", r.nextInt(10000));
			
			String bookingId = (year % 100) + "" + (month < 10 ? "0" : "") + month  + "" + (day < 10 ? "0" : "") +  day + "" + randomDigits;
			boolean duplicate = true;

			while (duplicate == true) {
				BookingInfo dbBooking;
				try (Session session = BookingInfoDAO.getInstance().createNewSession()) {
					dbBooking = (BookingInfo) session.createCriteria(BookingInfo.class).add(Restrictions.eq(BookingInfo.PROP_BOOKING_ID, bookingId)).setMaxResults(1).uniqueResult();
				}
				if (dbBooking == null) {
					duplicate = false;
					break;
				}
				String randomText = RandomStringUtils.randomAlphabetic(4);
				bookingId = (year + month + day + randomText) + "";
			}
			bookingInfo.setBookingId(bookingId);
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}
	
	/**
	 * Combines the start picker's day with the hour and minute combos. Returns null when no date
	 * is picked; doRefresh and updateModel check the picker before calling it.
	 */
	private Date getStartDate() {
		if(fromDatePicker.getDate() == null)
			return null;
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTime(fromDatePicker.getDate());
		startCalendar.set(Calendar.HOUR, (Integer) fromHourCombo.getSelectedItem());
		startCalendar.set(Calendar.MINUTE, (Integer) fromMinuteCombo.getSelectedItem());
		return startCalendar.getTime();
	}
	
	private Date getEndDate() {
		if(toDatePicker.getDate() == null)
			return null;
		
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTime(toDatePicker.getDate());
		endCalendar.set(Calendar.HOUR, (Integer) toHourCombo.getSelectedItem());
		endCalendar.set(Calendar.MINUTE, (Integer) toMinuteCombo.getSelectedItem());
		return endCalendar.getTime();
	}
	
	/**
	 * Current time in milliseconds, used by every past-start check.
	 */
	private long getNowMillis() {
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setLenient(false);
		currentCalendar.setTime(new Date());
		return currentCalendar.getTime().getTime();
	}
	
	@Override
	public void cancel() {
		messageLabel.setText(Messages.getString("TableBookingForm.10")); //$NON-NLS-1$
	}

	@Override
	public void clearFields() {
		guestCountField.setText("0"); //$NON-NLS-1$
		fromDatePicker.setDate(new Date());
		toDatePicker.setDate(new Date());
		toHourCombo.setSelectedIndex(1);
		selectCurrentHour();
		fromMinuteCombo.setSelectedIndex(0);
		toMinuteCombo.setSelectedIndex(0);
		customerField.setText("");
	}
	
	/**
	 * Title is chosen by state: one text for a new booking, and otherwise the view or edit text
	 * followed by the booking id.
	 */
	public String getDisplayText() {
		BookingInfo bookingInfo = getBean();
		if(bookingInfo == null || bookingInfo.getId() == null) {
			return Messages.getString("TableBookingForm.116"); //$NON-NLS-1$
		}
		if(viewMode) {
			return Messages.getString("TableBookingForm.117") + bookingInfo.getBookingId(); //$NON-NLS-1$
		}
		return Messages.getString("TableBookingForm.118") + bookingInfo.getBookingId(); //$NON-NLS-1$
	}
	
	public void edit() {
		BookingInfo bookingInfo = getBean();
		if(bookingInfo == null)
			return;
		List<ShopTable> selectedTables = bookingInfo.getTables();
		if (selectedTables != null && selectedTables.size() != 0) {
			return;
		}
	}
	
	/**
	 * Opens the customer selector for the current order type without creating a ticket.
	 * Cancelling, or returning no customer, keeps the current one.
	 */
	private void openCustomerSelector(){
		
		CustomerSelectorDialog customerDialog = CustomerSelectorFactory.createCustomerSelectorDialog(Application.getInstance().getCurrentOrderType());
		customerDialog.setCreateNewTicket(false);
		customerDialog.updateView(true);
		customerDialog.setLocationRelativeTo(POSUtil.getFocusedWindow());
		customerDialog.setSize(PosUIManager.getSize(1020, 650));
		customerDialog.open();
		if (customerDialog.isCanceled()) {
			return;
		}
		
		Customer selectedCustomer = customerDialog.getSelectedCustomer();
		if (selectedCustomer != null) {
			setCustomer(selectedCustomer);
		}
	}
	
	/**
	 * Shows the first and last name. When both are empty it shows the mobile number, and failing
	 * that the loyalty number. Names and mobile are read with isEmpty, so they must not be null.
	 */
	public void setCustomer(Customer customer){
		
		String firstName = (!customer.getFirstName().isEmpty()) ? customer.getFirstName() : "";
		String lastName = (!customer.getLastName().isEmpty()) ? customer.getLastName() : "";
		if (firstName.isEmpty() && lastName.isEmpty()) {
			if (!customer.getMobileNo().isEmpty()) {
				customerField.setText(customer.getMobileNo());
			} else {
				customerField.setText(customer.getLoyaltyNo());
			}
		} else {
			customerField.setText(firstName + " " + lastName);
		}
		this.customer = customer;
	}
	
	public Customer getCustomer(){
		return customer;
	}
	
	/**
	 * Redraws the buttons for a saved booking. A table booked in the window is disabled, unless it
	 * belongs to this booking and the booking lies in the window; then it is selected. This
	 * booking's free tables are selected under the same in-window test. Unlike doRefresh, it keeps
	 * selectedTables as updateView filled it.
	 */
	private void updateTableButtons() {
		List<ShopTable> bookedTables = loadBookedTables(true);
		Component[] tableButtons = tablePanel.getComponents();		
		BookingInfo bookingInfo = getBean();		
		boolean bookedInRange = false;
		List<BookingInfo> allBookingInfo = BookingInfoDAO.getInstance().getAllBookingInfoByDate(getStartDate(), getEndDate());
		for (BookingInfo bookingInfoObj : allBookingInfo) {
			if (bookingInfo.equals(bookingInfoObj)) {
				bookedInRange = true;
				break;
			}
		}

		for (Component button : tableButtons) {
			if (button instanceof TableButton) {
				TableButton tableButton = (TableButton) button;
				ShopTable table = tableButton.getTable();
				if (bookedTables.contains(table)) {
						if (bookingInfo.getId() != null && bookingInfo.getTables().contains(table) && bookedInRange) {
							tableButton.setSelected(true);
							updateTableButton(tableButton, table);
						}
						else{
							markTableBooked(tableButton, table);
						}						
					}
				else {
					if(bookingInfo.getTables().contains(table) && bookedInRange) {
						tableButton.setSelected(true);
						updateTableButton(tableButton, table);
					
					}
					else {
					updateTableButton(tableButton, table);
				}
			}
		}
		}
	}
	
	/**
	 * Restyles a button as usable and enables it. A selected button turns green with black status
	 * text; otherwise it takes the store's free colors with red status text. The HTML lists the
	 * table number, status name, min and max capacity, and types. When the table has no status
	 * record, it returns early and leaves the button unchanged.
	 */
	private void updateTableButton(TableButton button, ShopTable table) {
		try {
			String tableTypeHtml = StringUtils.isNotEmpty(table.getTypesAsString()) ? "<br/>Type: " + table.getTypesAsString() + "" : ""; //$NON-NLS-1$ //$NON-NLS-2$
			int tableNumberFontSize = PosUIManager.getSize(store.getTablePrimaryFontSize());
			int smallFontSize = PosUIManager.getSize(store.getTableSecondaryFontSize());
			String tableNumberHtml = "<div style='font-size:" + tableNumberFontSize + "px;'>" + table.getTableNumber() + "</div>"; //$NON-NLS-1$ //$NON-NLS-2$
			Color freeForeColor = store.getTableFreeForeColor();
			Color freeBGColor = store.getTableFreeBGColor();
			String text;
			boolean available = false;
			
			ShopTableStatus tableStatus = table.getShopTableStatus();
			if(tableStatus == null) {
				return;
			}
			// seat.time is parsed with ShopTable.bookingDateFormat and compared with the start. A
			// gap of one hour or more, before or after, counts as available.
			String seatTime = tableStatus.getProperty("seat.time"); //$NON-NLS-1$
			if(StringUtils.isNotEmpty(seatTime)) {
				Date seatingTime = ShopTable.bookingDateFormat.parse(seatTime);
				long diffMillis = Math.abs(getStartDate().getTime() - seatingTime.getTime());
				long bookingDiffHours = TimeUnit.HOURS.convert(diffMillis, TimeUnit.MILLISECONDS);
				if(bookingDiffHours >= 1) {
					available = true;
				}
			}
			
			TableStatus status = table.getTableStatus();
			if (status.equals(TableStatus.Serving)) {
				Date lastTicketCreateTime = tableStatus.getLastTicketCreateTime();
				if (lastTicketCreateTime != null) {
					long diffMillis = Math.abs(getStartDate().getTime() - lastTicketCreateTime.getTime());
					long bookingDiffHours = TimeUnit.HOURS.convert(diffMillis, TimeUnit.MILLISECONDS);
					if(bookingDiffHours >= 1) {
						available = true;
					}
				}
				if (available) {
					button.setBackground(freeBGColor);
					button.setForeground(freeForeColor);
				}
			}
			else if (status.equals(TableStatus.Available)) {
				button.setBackground(freeBGColor);
				button.setForeground(freeForeColor);
			}
			else {
				button.setBackground(freeBGColor);
				button.setForeground(freeForeColor);
			}
			
			if(button.isSelected()) {
				button.setBackground(Color.GREEN);
				button.setForeground(Color.BLACK);
				text = tableNumberHtml + "<div style='font-size:" + smallFontSize + "px; color:black;" + "'>" + table.getShopTableStatus().getTableStatus().name() +"</div>";
			}
			else {
				
				button.setBackground(freeBGColor);
				button.setForeground(freeForeColor);
				text = tableNumberHtml + "<div style='font-size:" + smallFontSize + "px; color:red;" + "'>" + table.getShopTableStatus().getTableStatus().name() +"</div>";
			}
			
			text = "<html><body><center>" + text + 
					Messages.getString("TableBookingForm.161") + table.getMinCapacity() + "<br/>Max: " + table.getCapacity() + tableTypeHtml + 
					"</center></body></html>"; //$NON-NLS-1$ //$NON-NLS-2$
			button.setText(text);
			
			button.setEnabled(true);
		} catch (Exception e) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e.getMessage(), e);
		}
	}
	
	/**
	 * Shows the table as booked and disables it so it can't be toggled. The text has no status
	 * line, only the number, capacities, types and the word Booked.
	 */
	private void markTableBooked(TableButton button, ShopTable table) {
		String tableTypeHtml = StringUtils.isNotEmpty(table.getTypesAsString()) ? "<br/>Type: " + table.getTypesAsString() + "" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		
		int tableNumberFontSize = PosUIManager.getSize(DataProvider.get().getStore().getTablePrimaryFontSize());
		String tableNumberHtml = "<div style='font-size:" + tableNumberFontSize + "px;'>" + table.getTableNumber() + "</div>"; //$NON-NLS-1$ //$NON-NLS-2$
		
		String text = tableNumberHtml + Messages.getString("TableBookingForm.171") + table.getMinCapacity() //$NON-NLS-1$
                     + "<br/>Max: " + table.getCapacity() + tableTypeHtml + "<br/>Booked"; //$NON-NLS-1$ //$NON-NLS-2$
		text = "<html><body><center>" + text + "</center></body></html>"; //$NON-NLS-1$ //$NON-NLS-2$
		
		button.setText(text);
		button.setEnabled(false);
	}
	
	/**
	 * Sum of the max capacity of the selected tables, or 0 when none are selected.
	 */
	private int getSelectedCapacity() {
		int capacity = 0;
		if(selectedTables == null || selectedTables.isEmpty())
			return capacity;
		
		for (ShopTable table: selectedTables) {
			capacity += table.getCapacity();
		}
		return capacity;
	}

	/**
	 * Yellow marks the table view as stale until the next refresh; false restores the form's
	 * background. Returns quietly while refreshButton is not yet built.
	 */
	private void setRefreshHighlight(boolean b) {
		if(refreshButton == null)
			return;
		if(b) {
			refreshButton.setBackground(Color.YELLOW);
		}
		else {
			refreshButton.setBackground(this.getBackground());
		}
	}
	
	/**
	 * Toggle button for one table. Its own handler keeps selectedTables, unselectedTables and
	 * selectedCapacity in step with the toggle state and recolors the button.
	 */
	private class TableButton extends POSToggleButton implements ActionListener {

		private ShopTable table;

		TableButton(ShopTable table) {
			this.table = table;
			
			setBackground(Color.WHITE);
			setForeground(Color.BLACK);
			setFont(getFont().deriveFont(Font.BOLD, PosUIManager.getFontSize(12)));
			
			int tableNumberFontSize = PosUIManager.getSize(DataProvider.get().getStore().getTablePrimaryFontSize());
			String tableNumberHtml = "<div style='font-size:" + tableNumberFontSize + "px;'>" + table.getTableNumber() + "</div>"; //$NON-NLS-1$ //$NON-NLS-2$
			String tableTypeHtml = StringUtils.isNotEmpty(table.getTypesAsString()) ? "<br/>Type: " + table.getTypesAsString() + "" : ""; //$NON-NLS-1$ //$NON-NLS-2$

			setText("<html><body><center>" + tableNumberHtml + "Min: " + table.getMinCapacity() + "<br/>Max: " + table.getCapacity() + tableTypeHtml + //$NON-NLS-1$ //$NON-NLS-2$
					"</center></body></html>"); //$NON-NLS-1$
			setPreferredSize(PosUIManager.getSize(120, 120));
			
			addActionListener(this);
		}

		public ShopTable getTable() {
			return table;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				POSToggleButton button = (POSToggleButton) e.getSource();
				Store store = DataProvider.get().getStore();
				Color freeForeColor = store.getTableFreeForeColor();
				Color freeBGColor = store.getTableFreeBGColor();
				
				int tableNumberFontSize = PosUIManager.getSize(store.getTablePrimaryFontSize());
				int smallFontSize = PosUIManager.getSize(store.getTableSecondaryFontSize());
				
				String tableTypeHtml = StringUtils.isNotEmpty(table.getTypesAsString()) ? "<br/>Type: " + table.getTypesAsString() + "" : ""; //$NON-NLS-1$ //$NON-NLS-2$
				String tableNumberHtml = "<div style='font-size:" + tableNumberFontSize + "px;'>" + table.getTableNumber() + "</div>"; //$NON-NLS-1$ //$NON-NLS-2$
				String text;
				
				if (button.isSelected()) {
					if(selectedTables.contains(table)) {
						return;
					}
					setBackground(Color.GREEN);
					setForeground(Color.BLACK);
					 text = tableNumberHtml + "<div style='font-size:" + smallFontSize + "px; color:black;" + "'>" + table.getShopTableStatus().getTableStatus().name() +"</div>";
					
					selectedTables.add(table);
					unselectedTables.remove(table);
					selectedCapacity += table.getCapacity();
					selectedCapacityLabel.setText(selectedCapacity + "");
				}
				else {
					setBackground(freeBGColor);
					setForeground(freeForeColor);
					text = tableNumberHtml + "<div style='font-size:" + smallFontSize + "px; color:red;" + "'>" + table.getShopTableStatus().getTableStatus().name() +"</div>";
					
					selectedTables.remove(table);
					if(!unselectedTables.contains(table)) {
						unselectedTables.add(table);
					}
					selectedCapacity -= table.getCapacity();
					selectedCapacityLabel.setText(selectedCapacity + "");
				}
				text = "<html><body><center>" + text + Messages.getString("TableBookingForm.144") + table.getMinCapacity() + "<br/>Max: " + table.getCapacity() + tableTypeHtml + //$NON-NLS-1$ //$NON-NLS-2$
						"</center></body></html>"; //$NON-NLS-1$
				button.setText(text);
			} catch (Exception e2) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), e2.getMessage(), e2);
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		setRefreshHighlight(true);
	}

	/**
	 * Asks for a whole, non-negative guest count, starting from the current value. Cancelling
	 * keeps the old value; otherwise the dialog's value is cast to int and written to the field.
	 */
	private void openGuestCountDialog() {
		try {
			NumberSelectionDialog2 dialog = new NumberSelectionDialog2();
			dialog.setDialogTitle(VersionInfo.getAppName());
			dialog.setCaption(Messages.getString("TableBookingForm.174")); //$NON-NLS-1$
			dialog.setFloatingPoint(false);
			dialog.setAllowNegativeInput(false);

			dialog.setValue(guestCountField.getInteger());
			dialog.pack();
			dialog.open();

			if (dialog.isCanceled())
				return;

			int value = (int) dialog.getValue();
			guestCountField.setText(String.valueOf(value));
		} catch (Exception e2) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), e2.getMessage(), e2);
		}
	}
	
	/**
	 * True when the bean equals one of the bookings the DAO returns for the current window.
	 * doRefresh uses it to keep this booking's own tables usable.
	 */
	private boolean isBookedInRange(BookingInfo bookingInfo) {
		boolean found = false;
		List<BookingInfo> bookingInfoList = BookingInfoDAO.getInstance().getAllBookingInfoByDate(this.getStartDate(),this.getEndDate());
		for (BookingInfo booking : bookingInfoList) {
			if (bookingInfo.equals(booking)){
				found = true;
				break;
			}
		}
		return found;
	}
}

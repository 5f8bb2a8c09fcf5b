package com.telvelix.floorplan.ui.booking;

import com.telvelix.POSConstants;
import com.telvelix.floorplan.Messages;
import com.telvelix.floorplan.ui.FloorPlanView;
import com.telvelix.floorplan.ui.FloorView;
import com.telvelix.main.Application;
import com.telvelix.model.BookingInfo;
import com.telvelix.model.ShopFloor;
import com.telvelix.model.ShopTable;
import com.telvelix.model.dao.ShopFloorDAO;
import com.telvelix.swing.PosButton;
import com.telvelix.ui.TitlePanel;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

/**
 * Picks the tables a booking is seated on. The floors are those of the floor plan in seat mode,
 * where a click adds a free table to the selection. The booking's own tables start selected, and
 * Clear drops the whole selection. After OK the booking's table list holds the chosen tables and
 * getPreviousTables the ones it held before.
 */
public class BookingTableSelectionDialog extends POSDialog {
	private static BookingTableSelectionDialog instance;

	private FloorPlanView floorPlanView;
	private TitlePanel titlePanel;
	private JTabbedPane floorTabbedPane;
	private BookingInfo bookingInfo;
	private List<ShopTable> previousTables = new ArrayList<ShopTable>();

	private BookingTableSelectionDialog() {
		super(Application.getPosWindow(), null, true);
		floorPlanView = FloorPlanView.getInstance();
		floorPlanView.setSeat(true);
		// A click on a serving table then opens no ticket.
		floorPlanView.setCreateNewTicket(false);
		initComponents();
	}

	public static BookingTableSelectionDialog getInstance() {
		if (instance == null) {
			instance = new BookingTableSelectionDialog();
		}
		return instance;
	}

	private void initComponents() {
		setLayout(new BorderLayout(5, 5));

		titlePanel = new TitlePanel();
		add(titlePanel, BorderLayout.NORTH);

		floorTabbedPane = new JTabbedPane();
		add(floorTabbedPane);

		PosButton okButton = new PosButton(POSConstants.OK);
		okButton.addActionListener(e -> doOk());
		PosButton clearButton = new PosButton(Messages.getString("BookingTableSelectionDialog.0")); //$NON-NLS-1$
		clearButton.addActionListener(e -> clearAllFloorSelection(true));
		PosButton cancelButton = new PosButton(POSConstants.CANCEL);
		cancelButton.addActionListener(e -> {
			setCanceled(true);
			dispose();
		});

		JPanel buttonPanel = new JPanel(new MigLayout("al center", "sg, fill", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buttonPanel.add(okButton);
		buttonPanel.add(clearButton);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public void setBookingInfo(BookingInfo bookingInfo) {
		this.bookingInfo = bookingInfo;
		previousTables = new ArrayList<ShopTable>(bookingInfo.getTables());

		String title = Messages.getString("StatusManagementDialog.0") + bookingInfo.getBookingId(); //$NON-NLS-1$
		setTitle(title);
		titlePanel.setTitle(title);
		setCanceled(true);
	}

	public List<ShopTable> getPreviousTables() {
		return previousTables;
	}

	/**
	 * With repaint the table buttons show their statuses again; without it they keep their colours
	 * until the floors are rendered anew.
	 */
	public void clearAllFloorSelection(boolean repaint) {
		for (FloorView floorView : getFloorViews()) {
			if (repaint) {
				floorView.updateTables();
			}
			else {
				floorView.clearSelection();
			}
		}
	}

	/**
	 * Renders every floor anew, each in a new view, and selects the booking's tables on it.
	 */
	public void updateView() {
		floorTabbedPane.removeAll();
		List<ShopFloor> floors = ShopFloorDAO.getInstance().findAll();
		for (ShopFloor floor : floors) {
			FloorView floorView = new FloorView(floorPlanView, floor);
			floorView.renderFloor();

			for (ShopTable table : previousTables) {
				if (floorView.getFloor().getTables().contains(table)) {
					floorView.addedTableListModel.add(table.getId());
				}
			}
			floorView.fireAddedTableListChanged();

			floorTabbedPane.addTab(floor.getName(), floorView);
		}
	}

	private List<FloorView> getFloorViews() {
		List<FloorView> floorViews = new ArrayList<FloorView>();
		for (Component component : floorTabbedPane.getComponents()) {
			if (component instanceof FloorView) {
				floorViews.add((FloorView) component);
			}
		}
		return floorViews;
	}

	/**
	 * The chosen tables go into the booking's own table list, which the caller already holds.
	 */
	private void doOk() {
		List<ShopTable> selectedTables = new ArrayList<ShopTable>();
		for (FloorView floorView : getFloorViews()) {
			selectedTables.addAll(floorView.getSelectedTables());
		}
		if (selectedTables.isEmpty()) {
			POSMessageDialog.showError(this, Messages.getString("FloorView.39")); //$NON-NLS-1$
			return;
		}

		List<ShopTable> tables = bookingInfo.getTables();
		tables.clear();
		tables.addAll(selectedTables);

		setCanceled(false);
		dispose();
	}
}

/*
 * Builds the table-selection screen: the shop's floors in tabs, a single column of action buttons
 * on the right and, when system properties turn table reservations on, a collapsible list of
 * today's open bookings on the left. The seven mode toggles share one ButtonGroup, so at most one
 * is selected at a time, and the should methods report that choice to callers. Button visibility
 * is recomputed by clearSelection, updateBookingButtons, setVisibleBarTabBtn and
 * updateButtonsVisibility, depending on reservation mode, bar-tab mode and home view mode. MQTT
 * refresh messages only make the refresh button blink. doRefresh rebuilds the bookings, clears the
 * selection, redraws the selected floor and stops the blink, while a data-cache refresh replaces
 * the whole floor tab pane if the view is showing.
 */
package com.telvelix.floorplan.ui;

import com.telvelix.POSConstants;
import com.telvelix.SystemProperties;
import com.telvelix.actions.GroupSettleTicketAction;
import com.telvelix.actions.MergeTicketsAction;
import com.telvelix.actions.NewBarTabAction;
import com.telvelix.actions.PosAction;
import com.telvelix.actions.ShowTransactionsAuthorizationsAction;
import com.telvelix.actions.TransferTicketItemsAction;
import com.telvelix.floorplan.Messages;
import com.telvelix.floorplan.dao.FloorplanDAO;
import com.telvelix.floorplan.ui.booking.AllReservationDialog;
import com.telvelix.main.Application;
import com.telvelix.model.BookingInfo;
import com.telvelix.model.OrderType;
import com.telvelix.model.ShopFloor;
import com.telvelix.model.ShopTable;
import com.telvelix.model.Ticket;
import com.telvelix.model.UserPermission;
import com.telvelix.model.dao.ShopFloorDAO;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.util.CacheRefreshListener;
import com.telvelix.model.util.DataProvider;
import com.telvelix.swing.HorizontalTouchScrollPanel;
import com.telvelix.swing.POSToggleButton;
import com.telvelix.swing.PosBlinkButton;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosUIManager;
import com.telvelix.ui.dialog.BeanEditorDialog;
import com.telvelix.ui.dialog.GuestCheckTktFirstOpenDialog;
import com.telvelix.ui.dialog.GuestChkBillDialog;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.floorplan.UiRenderer;
import com.telvelix.ui.tableselection.BarTabSelectionView;
import com.telvelix.ui.tableselection.TableSelectionView;
import com.telvelix.ui.views.order.actions.DataChangeListener;
import com.telvelix.util.POSUtil;
import com.orocube.rest.service.mqtt.OroMqttClient;
import com.orocube.rest.service.mqtt.OroMqttDataListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.jdesktop.swingx.JXCollapsiblePane;

/**
 * The DataChangeListener callbacks are no-ops here. This class's own actionPerformed is registered
 * only on the group, save and cancel buttons; every other button has its own listener.
 */
public class FloorPlanView extends TableSelectionView implements CacheRefreshListener, DataChangeListener, OroMqttDataListener, ActionListener {
	/**
	 * Shared view created on first use by getInstance. The constructor is also public, so other
	 * instances can exist, and each one registers its own MQTT and cache listeners.
	 */
	private static FloorPlanView instance;

	private JPanel bookingPanel;
	private JPanel reservationHeader;
	private JXCollapsiblePane reservationPane;
	private POSToggleButton expandButton;
	private POSToggleButton collapseButton;
	private JXCollapsiblePane expandPane;

	private MultiFloorTabPane floorTabPane;

	private POSToggleButton groupButton;
	private PosButton saveButton;
	private PosButton cancelButton;
	private PosBlinkButton refreshButton;
	private PosButton transactionsButton;

	private POSToggleButton holdFireButton;
	private POSToggleButton guestCheckButton;
	private POSToggleButton splitCheckButton;
	private POSToggleButton settleButton;
	private POSToggleButton reorderButton;
	private POSToggleButton releaseButton;

	private PosButton barTabButton;
	private PosButton mergeButton;
	private PosButton transferButton;
	private POSToggleButton rearrangeButton;
	private PosButton groupSettleButton;
	private PosButton bookingModeButton;
	/**
	 * True while the booking toolbar is active. toggleBookingMode flips it, and every call to
	 * setOrderType ends with it false.
	 */
	private boolean reservationMode;
	private PosButton showTicketsButton;
	private PosButton showStatusButton;
	private PosButton firstOpenButton;
	private PosButton guestBillButton;

	private PosButton closeDialogButton;
	/**
	 * Holds the group, hold-fire, guest check, split, settle, reorder and release toggles, so
	 * selecting one deselects the others. rearrangeButton is outside the group and toggles on its
	 * own.
	 */
	private ButtonGroup buttonGroup;

	/**
	 * Stored and returned only through their accessors; nothing in this class sets or checks these
	 * flags itself.
	 */
	private boolean complete;
	private boolean seat;

	/**
	 * Last ticket passed to setTicket. The cancel path hands it back to setTicket so the parent
	 * state matches what it was before the group selection.
	 */
	private Ticket currentTicket;
	/**
	 * Holds the floor tab pane in its center and, with reservations on, the booking pane on its
	 * west side. cacheRefreshed swaps the tab pane inside it.
	 */
	private JPanel contentPanel;

	public FloorPlanView() {
		// Layout is built before the MQTT listener is added, so refreshButton already exists when
		// a blink callback arrives.
		initLayout();
		registerMqttListener();
		DataProvider.get().addCacheRefreshListener(this);
	}

	private void initLayout() {
		setLayout(new BorderLayout());
		contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 0, 5));

		// Buttons are built before the floor pane. Their listeners read floorTabPane only when
		// clicked, so assigning the field later is enough.
		add(createButtonPanel(), BorderLayout.EAST);
		// createReservationPanel must run before initReservationPanel, because the collapse
		// button's listener uses expandButton and expandPane made by the former.
		if (SystemProperties.isShowTableReservation()) {
			add(createReservationPanel(), BorderLayout.WEST);
			initReservationPanel(contentPanel);
		}

		contentPanel.add(createFloorTabPane());
		add(contentPanel);
	}

	private MultiFloorTabPane createFloorTabPane() {
		// Reassigns the floorTabPane field on every call, which cacheRefreshed relies on. Each
		// floor from the DAO gets one tab, added in the order returned.
		floorTabPane = new MultiFloorTabPane(this);
		List<ShopFloor> shopFloors = ShopFloorDAO.getInstance().findAll();
		for (ShopFloor floor : shopFloors) {
			this.floorTabPane.addFloor(floor);
		}
		return floorTabPane;
	}

	private JPanel createButtonPanel() {
		// hidemode 3 makes hidden buttons take no space, so every setVisible call below closes or
		// opens a gap in the column. wrap 1 puts one button per row, and sg puts the buttons in
		// one size group.
		JPanel buttonPanel = new HorizontalTouchScrollPanel(new MigLayout("hidemode 3,wrap 1", "grow,sg,fill", ""));
		buttonPanel.setPreferredSize(PosUIManager.getSize(130, 0));

		buttonGroup = new ButtonGroup();

		groupButton = new POSToggleButton(Messages.getString("TableLayoutView.31")); //$NON-NLS-1$
		saveButton = new PosButton(POSConstants.SAVE_BUTTON_TEXT);
		cancelButton = new PosButton(POSConstants.CANCEL);

		holdFireButton = new POSToggleButton(Messages.getString("TableLayoutView.2")); //$NON-NLS-1$
		guestCheckButton = new POSToggleButton(Messages.getString("TableLayoutView.3")); //$NON-NLS-1$
		splitCheckButton = new POSToggleButton(Messages.getString("TableLayoutView.4")); //$NON-NLS-1$
		settleButton = new POSToggleButton(Messages.getString("TableLayoutView.5")); //$NON-NLS-1$
		groupSettleButton = new PosButton(Messages.getString("TableLayoutView.6"));
		transactionsButton = new PosButton(Messages.getString("TableLayoutView.7")); //$NON-NLS-1$
		reorderButton = new POSToggleButton(Messages.getString("FloorPlanView.0"));
		releaseButton = new POSToggleButton(Messages.getString("TableLayoutView.9")); //$NON-NLS-1$

		groupButton.addActionListener(this);
		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// Save and cancel appear only after the group toggle is pressed; see actionPerformed.
		saveButton.setVisible(false);
		cancelButton.setVisible(false);

		buttonGroup.add(groupButton);
		buttonGroup.add(holdFireButton);
		buttonGroup.add(guestCheckButton);
		buttonGroup.add(splitCheckButton);
		buttonGroup.add(settleButton);
		buttonGroup.add(reorderButton);
		buttonGroup.add(releaseButton);

		barTabButton = new PosButton(Messages.getString("TableLayoutView.10")); //$NON-NLS-1$
		barTabButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BarTabSelectionView barTabView = (BarTabSelectionView) floorTabPane.getSelectedFloorView();
				if (barTabView == null) {
					return;
				}
				// Tables come only from a FloorView, so if a bar-tab view is the selected tab the
				// action gets an empty list. Afterwards the hosting dialog is closed without being
				// marked canceled.
				List<ShopTable> selectedTables = FloorPlanView.this.getSelectedTables();
				new NewBarTabAction(getOrderType(), selectedTables, POSUtil.getFocusedWindow()).actionPerformed(e);

				closeParentDialog(false);
			}
		});
		barTabButton.setVisible(false);
		mergeButton = new PosButton(Messages.getString("TableLayoutView.11")); //$NON-NLS-1$
		mergeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mergeTickets();
			}
		});

		// The toggle's own selection is what shouldSplitCheck reports; this listener only runs the
		// permission check.
		splitCheckButton.addActionListener((e) -> {
			splitTicket();
		});

		// The HTML label breaks the text over two lines so it fits the narrow column.
		transferButton = new PosButton("<html><body><center>Transfer<br/>items</center></body></html>");
		transferButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				transferTicketItems();
			}
		});
		buttonPanel.add(groupButton, "grow"); //$NON-NLS-1$
		buttonPanel.add(barTabButton, "grow");
		buttonPanel.add(saveButton, "grow"); //$NON-NLS-1$
		buttonPanel.add(cancelButton, "grow"); //$NON-NLS-1$
		buttonPanel.add(holdFireButton, "grow"); //$NON-NLS-1$
		buttonPanel.add(guestCheckButton, "grow"); //$NON-NLS-1$
		buttonPanel.add(splitCheckButton, "grow"); //$NON-NLS-1$
		buttonPanel.add(mergeButton, "grow");
		buttonPanel.add(transferButton, "grow");
		buttonPanel.add(settleButton, "grow"); //$NON-NLS-1$
		buttonPanel.add(groupSettleButton, "grow");
		buttonPanel.add(reorderButton, "grow"); //$NON-NLS-1$
		buttonPanel.add(transactionsButton, "grow"); //$NON-NLS-1$
		buttonPanel.add(releaseButton, "grow"); //$NON-NLS-1$

		showTicketsButton = new PosButton(Messages.getString("TableLayoutView.13")); //$NON-NLS-1$
		showTicketsButton.setVisible(false);

		showStatusButton = new PosButton(Messages.getString("TableLayoutView.14")); //$NON-NLS-1$
		showStatusButton.setVisible(false);

		firstOpenButton = new PosButton(Messages.getString("TableLayoutView.15")); //$NON-NLS-1$
		firstOpenButton.setVisible(false);

		guestBillButton = new PosButton(Messages.getString("TableLayoutView.16")); //$NON-NLS-1$
		guestBillButton.setVisible(false);

		// Free-standing toggle. Each click passes its current selection to the selected FloorView
		// through applyRearrange.
		rearrangeButton = new POSToggleButton(Messages.getString("TableLayoutView.17")); //$NON-NLS-1$
		rearrangeButton.setVisible(false);
		rearrangeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyRearrange();

			}
		});

		firstOpenButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This button is shown only in reservation mode, so reservationMode is true here
				// and ticket data is loaded onto the tables. The second argument decides whether
				// the tables draw their status.
				updateTableStatus(reservationMode, false);
			}
		});

		guestBillButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateTableStatus(reservationMode, true);
			}
		});

		showTicketsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the first-open dialog with getSelectedTickets, which gathers the tickets
				// of every table on the selected floor, not only the selected tables.
				showFirstOpenDialog();
			}
		});

		showStatusButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showGuestBillDialog();
			}
		});

		buttonPanel.add(firstOpenButton, "grow"); //$NON-NLS-1$
		buttonPanel.add(guestBillButton, "grow"); //$NON-NLS-1$
		buttonPanel.add(showTicketsButton, "grow"); //$NON-NLS-1$
		buttonPanel.add(showStatusButton, "grow"); //$NON-NLS-1$
		buttonPanel.add(rearrangeButton, "grow"); //$NON-NLS-1$

		// Buttons start in normal mode; updateBookingButtons applies the matching visibility
		// later.
		reservationMode = false;

		// Starts blinking when an MQTT refresh message arrives and stops in doRefresh.
		refreshButton = new PosBlinkButton(POSConstants.REFRESH);
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doRefresh();
			}
		});
		buttonPanel.add(refreshButton, "grow");

		bookingModeButton = new PosButton(Messages.getString("TableLayoutView.23")); //$NON-NLS-1$
		bookingModeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleBookingMode();
			}

		});
		buttonPanel.add(bookingModeButton, "grow");

		transactionsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ShowTransactionsAuthorizationsAction().execute();
			}
		});

		groupSettleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The action gets a null event, and the view is refreshed afterwards whatever the
				// action's outcome.
				new GroupSettleTicketAction(Application.getCurrentUser()).actionPerformed(null);
				doRefresh();
			}
		});

		closeDialogButton = new PosButton(Messages.getString("TableLayoutView.26")); //$NON-NLS-1$
		// Hidden by default. updateButtonsVisibility shows it only outside home view mode, and
		// clicking it marks the hosting dialog canceled.
		closeDialogButton.setVisible(false);

		closeDialogButton.addActionListener((e) -> {
			closeParentDialog(true);
		});

		buttonPanel.add(closeDialogButton, "grow");
		return buttonPanel;
	}

	private void applyRearrange() {
		try {
			UiRenderer selectedFloorView = floorTabPane.getSelectedFloorView();
			// With a bar-tab tab or no tab selected, the toggle's state is not passed anywhere.
			if (selectedFloorView == null || !(selectedFloorView instanceof FloorView)) {
				return;
			}
			((FloorView) selectedFloorView).setRearrange(rearrangeButton.isSelected());
		} catch (Exception e) {
			// Errors are shown in a dialog instead of escaping the button listener.
			POSMessageDialog.showError(POSConstants.ERROR_MESSAGE + e.toString());
		}
	}

	/**
	 * Stamps ticket data onto each table of the selected floor for drawing, then asks the view to
	 * redraw. With showTickets false, every table has its create time cleared and its status
	 * hidden; this is how leaving booking mode resets the floor.
	 */
	private void updateTableStatus(boolean showTickets, boolean showStatus) {
		try {
			UiRenderer selectedFloorView = floorTabPane.getSelectedFloorView();
			if (selectedFloorView == null || !(selectedFloorView instanceof FloorView)) {
				return;
			}
			Set<ShopTable> tables = ((FloorView) selectedFloorView).getFloor().getTables();

			if (tables == null) {
				return;
			}
			List<Ticket> tickets = new ArrayList<Ticket>();
			for (ShopTable table : tables) {
				if (showTickets) {
					List<String> listOfTicketNumbers = table.getShopTableStatus().getListOfTicketNumbers();
					if (listOfTicketNumbers != null && listOfTicketNumbers.size() > 0) {
						int guestsNo = 0;
						// Each number is looked up in turn, so the create time comes from the last
						// number in the list, and a missing ticket resets it to null. Example:
						// numbers A then B, where A exists with 3 guests and B is missing, gives
						// create time null and guest number 3.
						for (String ticketNumber : listOfTicketNumbers) {
							Ticket ticket = TicketDAO.getInstance().get(ticketNumber);
							if (ticket != null) {
								table.setTicketCreateTime(ticket.getCreateDate());
								tickets.add(ticket);
								guestsNo += ticket.getNumberOfGuests();
							} else {
								table.setTicketCreateTime(null);
							}
						}

						// A negative guest total is stored as zero.
						table.setGuestNumber(guestsNo >= 0 ? guestsNo : 0);
						table.setShowStatus(showStatus);
					} else {
						table.setTicketCreateTime(null);
						table.setShowStatus(false);
					}
				} else {
					table.setTicketCreateTime(null);
					table.setShowStatus(false);
				}
			}

			((FloorView) selectedFloorView).updateTables();
		} catch (Exception e) {
			POSMessageDialog.showError(POSConstants.ERROR_MESSAGE + e.toString());
		}

	}

	private void showFirstOpenDialog() {
		GuestCheckTktFirstOpenDialog dialog = new GuestCheckTktFirstOpenDialog();
		dialog.setData(getSelectedTickets());
		dialog.setSize(PosUIManager.getSize(700, 500));
		dialog.open();

	}

	/**
	 * Gathers tickets from every table of the selected floor, whatever the table selection. It
	 * returns an empty list when no FloorView is selected or the floor has no table set. If a
	 * lookup throws, it shows the error and returns the tickets gathered before the failure.
	 */
	private ArrayList<Ticket> getSelectedTickets() {
		UiRenderer selectedFloorView = floorTabPane.getSelectedFloorView();
		ArrayList<Ticket> tickets = new ArrayList<Ticket>();
		try {

			if (selectedFloorView == null || !(selectedFloorView instanceof FloorView)) {
				return tickets;
			}
			Set<ShopTable> tables = ((FloorView) selectedFloorView).getFloor().getTables();

			if (tables == null) {
				return tickets;
			}

			// A ticket on several tables is listed once.
			Set<String> ticketNumbers = new LinkedHashSet<String>();
			for (ShopTable table : tables) {
				List<String> listOfTicketNumbers = table.getShopTableStatus().getListOfTicketNumbers();
				if (listOfTicketNumbers != null) {
					ticketNumbers.addAll(listOfTicketNumbers);
				}
			}
			// Numbers with no stored ticket are skipped.
			for (String ticketNumber : ticketNumbers) {
				Ticket ticket = TicketDAO.getInstance().get(ticketNumber);
				if (ticket != null) {
					tickets.add(ticket);
				}
			}
		} catch (Exception e) {
			POSMessageDialog.showError(POSConstants.ERROR_MESSAGE + e.toString());
		}

		return tickets;
	}

	private void showGuestBillDialog() {
		GuestChkBillDialog dialog = new GuestChkBillDialog();
		dialog.setSize(PosUIManager.getSize(700, 500));
		dialog.open();
	}

	/**
	 * Entering booking mode only switches the buttons. Leaving it also wipes the ticket overlay
	 * from the floor's tables through updateTableStatus. Either way, rearrange is deselected and
	 * that state is passed to the floor view.
	 */
	private void toggleBookingMode() {
		if (!reservationMode) {
			// Label shown while in booking mode; updateBookingButtons sets the other label when
			// the mode is false.
			bookingModeButton.setText(Messages.getString("TableLayoutView.28")); //$NON-NLS-1$
			reservationMode = true;
			updateBookingButtons(reservationMode);
			rearrangeButton.setSelected(false);
			applyRearrange();
		} else {
			reservationMode = false;
			updateTableStatus(reservationMode, false);
			updateBookingButtons(reservationMode);
			rearrangeButton.setSelected(false);
			applyRearrange();
		}
	}

	/**
	 * Acts only when the view sits inside a POSDialog; otherwise nothing happens. Transfer mode is
	 * switched off before disposal, so the view does not stay in that mode after the dialog
	 * closes.
	 */
	private void closeParentDialog(boolean isCanceled) {
		Window window = SwingUtilities.getWindowAncestor(FloorPlanView.this);
		if (window instanceof POSDialog) {
			((POSDialog) window).setCanceled(isCanceled);
			setTicketTransferMode(false);
			window.dispose();
		}
	}

	/**
	 * clearSelection resets the toggles and the button layout before the floor is redrawn. Setting
	 * create-new-ticket to true afterwards affects the group and cancel paths in actionPerformed,
	 * which check that flag.
	 */
	public void doRefresh() {
		if (SystemProperties.isShowTableReservation()) {
			createCustomerBookingInfoPanel();
		}
		clearSelection();

		rendererTables();

		refreshButton.setBlinking(false);
		setCreateNewTicket(true);
	}

	private JPanel createReservationPanel() {
		// This narrow strip holds only the + button. Clicking it collapses the strip and opens the
		// wider reservation pane built by initReservationPanel.
		expandPane = new JXCollapsiblePane(JXCollapsiblePane.Direction.LEFT);
		expandPane.setBorder(new EmptyBorder(10, 0, 5, 0));
		expandPane.setCollapsed(false);
		expandPane.setVisible(true);

		expandButton = new POSToggleButton("+"); //$NON-NLS-1$
		expandButton.setPreferredSize(PosUIManager.getSize(30, 60));
		expandButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Selecting the collapse toggle here keeps the two toggles in step, so the
					// next click on - deselects it and collapses the pane. The + toggle has just
					// become selected, so toggleReservationPane expands the pane.
					collapseButton.setSelected(true);
					expandPane.setCollapsed(true);
					toggleReservationPane(expandButton, e);
				} catch (Exception e1) {
					POSMessageDialog.showError(POSUtil.getFocusedWindow(), e1.getMessage());
				}
			}
		});

		JPanel base = new JPanel(new BorderLayout());
		expandPane.add(expandButton, BorderLayout.NORTH);
		base.add(expandPane, BorderLayout.NORTH);

		return base;
	}

	private void mergeTickets() {
		// Runs with a null event and refreshes afterwards whatever the action's outcome.
		new MergeTicketsAction().actionPerformed(null);

		doRefresh();
	}

	private void transferTicketItems() {
		// Same pattern as merging: null event, then a refresh whatever the outcome.
		new TransferTicketItemsAction().actionPerformed(null);

		doRefresh();
	}

	private void splitTicket() {
		// The permission result only decides whether to refresh. When the check returns false,
		// doRefresh runs and its clearSelection deselects the split toggle. Otherwise the toggle
		// stays selected for shouldSplitCheck.
		if (!PosAction.checkWithPermission(Application.getCurrentUser(), UserPermission.SPLIT_TICKET)) {
			doRefresh();
		}
	}

	private void initReservationPanel(JPanel base) {
		// Starts collapsed; only the + and - toggles open and close it.
		reservationPane = new JXCollapsiblePane(JXCollapsiblePane.Direction.LEFT);
		reservationPane.setCollapsed(true);
		reservationHeader = new JPanel(new BorderLayout(5, 5));
		reservationHeader.setVisible(true);

		JPanel content = new JPanel(new BorderLayout());
		content.setPreferredSize(PosUIManager.getSize(250, 0));
		content.setBorder(new EmptyBorder(0, 2, 0, 0));

		String newButtonText = Messages.getString("MapTableSelectionView.1"); //$NON-NLS-1$
		PosButton newButton = new PosButton(newButtonText);
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					addTableBooking();
				} catch (Exception e1) {
					POSMessageDialog.showError(POSUtil.getFocusedWindow(), e1.getMessage(), e1);
				}
			}
		});

		collapseButton = new POSToggleButton("-"); //$NON-NLS-1$
		collapseButton.setPreferredSize(PosUIManager.getSize(50, 20));
		// Restores the + strip and then reads this toggle's new selection. A click while it is
		// selected deselects it, so the pane collapses.
		collapseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					expandButton.setSelected(false);
					expandPane.setCollapsed(false);
					toggleReservationPane(collapseButton, e);
				} catch (Exception e1) {
					POSMessageDialog.showError(POSUtil.getFocusedWindow(), e1.getMessage());
				}
			}

		});

		String allBookingButtonText = Messages.getString("MapTableSelectionView.3"); //$NON-NLS-1$
		PosButton allBookingButton = new PosButton(allBookingButtonText);
		allBookingButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					showAllReservations();
				} catch (Exception e1) {
					POSMessageDialog.showError(POSUtil.getFocusedWindow(), e1.getMessage());
				}
			}

		});

		reservationHeader.setPreferredSize(PosUIManager.getSize(0, 45));
		reservationHeader.add(newButton, BorderLayout.WEST);
		reservationHeader.add(allBookingButton);
		reservationHeader.add(collapseButton, BorderLayout.EAST);
		reservationHeader.setBorder(new EmptyBorder(5, 0, 5, 0));

		// fillx with growx on each card lets booking cards stretch across the pane. The panel is
		// refilled by createCustomerBookingInfoPanel.
		bookingPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
		bookingPanel.setVisible(true);

		JScrollPane scrollPane = new JScrollPane(bookingPanel);

		scrollPane.setBorder(BorderFactory.createTitledBorder(null, Messages.getString("MapTableSelectionView.5"), TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION)); //$NON-NLS-1$
		// Fills the list once while building the pane. Later fills come from doRefresh and from
		// addTableBooking after a confirmed booking.
		createCustomerBookingInfoPanel();

		content.add(reservationHeader, BorderLayout.NORTH);
		content.add(scrollPane, BorderLayout.CENTER);

		reservationPane.add(content);
		base.add(reservationPane, BorderLayout.WEST);
	}

	private void showAllReservations() {
		AllReservationDialog dialog = new AllReservationDialog();
		dialog.open();
	}

	public void createCustomerBookingInfoPanel() {
		// bookingPanel is built only when reservations are on, so otherwise this method returns at
		// once.
		if (bookingPanel == null) {
			return;
		}

		bookingPanel.removeAll();
		// Asks for today's bookings with the status argument open and null for the second
		// argument.
		List<BookingInfo> bookings = FloorplanDAO.getInstance().getTodaysBooking("open", null); //$NON-NLS-1$

		// Card backgrounds cycle through these five entries. One entry carries a trailing space,
		// so it is trimmed before Color.decode, which would otherwise reject it.
		String[] colors = { "#e6ff33", "#acff33", "#f7dc6f ", "#85c1e9", "#fadbd8" };

		if (bookings != null) {
			int colorIndex = 0;

			for (BookingInfo booking : bookings) {
				FloorBookingView bookingView = new FloorBookingView(booking, this);

				// Wraps the index around. Example: seven bookings use entries 0, 1, 2, 3, 4, 0, 1.
				if (colorIndex >= colors.length) {
					colorIndex = 0;
				}
				bookingView.setBackground(Color.decode(colors[colorIndex].trim()));

				bookingPanel.add(bookingView, "growx,wrap"); //$NON-NLS-1$
				colorIndex++;
			}
		}

		// After removeAll and the re-adds, revalidate lays out the new cards.
		bookingPanel.repaint();
		bookingPanel.revalidate();
	}

	/**
	 * Draws the selected tab only when it fits the order type: a FloorView for an unset or
	 * non-bar-tab order type, a BarTabSelectionView for a bar-tab one. On any mismatch it selects
	 * the first floor instead of drawing.
	 */
	public void rendererTables() {
		UiRenderer selectedFloorView = floorTabPane.getSelectedFloorView();
		if (selectedFloorView instanceof FloorView && (orderType == null || !orderType.isBarTab())) {
			((FloorView) selectedFloorView).renderFloor();
		} else if (selectedFloorView instanceof BarTabSelectionView && orderType != null && orderType.isBarTab()) {
			BarTabSelectionView btabView = (BarTabSelectionView) selectedFloorView;
			btabView.updateView(this.orderType);
		} else {
			floorTabPane.selectFirstFloor();
		}

		// The local orderType from getOrderType shadows the field. When it is null, the reorder
		// button keeps its current visibility.
		OrderType orderType = getOrderType();
		if (orderType != null) {
			if (orderType.isEnableReorder()) {
				reorderButton.setVisible(true);
			} else {
				reorderButton.setVisible(false);
			}
		}

	}

	/**
	 * One flag drives two button sets. With true, the bar-tab button appears; group, hold-fire,
	 * split, group settle, transactions and release hide; guest check, settle, merge and transfer
	 * appear only in home view mode. With false, the first set is reversed and those four hide.
	 */
	public void setVisibleBarTabBtn(boolean visible) {
		barTabButton.setVisible(visible);

		groupButton.setVisible(!visible);

		holdFireButton.setVisible(!visible);
		guestCheckButton.setVisible(visible && isHomeViewMode());
		splitCheckButton.setVisible(!visible);

		settleButton.setVisible(visible && isHomeViewMode());
		mergeButton.setVisible(visible && isHomeViewMode());
		transferButton.setVisible(visible && isHomeViewMode());
		groupSettleButton.setVisible(!visible);

		transactionsButton.setVisible(!visible);
		releaseButton.setVisible(!visible);

	}

	/**
	 * If the selected tab is not a FloorView, the result is a new empty list rather than null.
	 */
	public List<ShopTable> getSelectedTables() {
		UiRenderer selectedView = floorTabPane.getSelectedFloorView();
		if (selectedView != null && selectedView instanceof FloorView) {
			return ((FloorView) selectedView).getSelectedTables();
		}
		return new ArrayList<>();
	}

	/**
	 * Keeps the reference for getCurrentTicket before passing it on to the parent.
	 */
	@Override
	public void setTicket(Ticket ticket) {
		currentTicket = ticket;
		super.setTicket(ticket);
	}

	/**
	 * In bar-tab mode only the bar-tab layout is applied. Outside home view mode, zeroStateButtons
	 * is always true: the group and close buttons show, and save, cancel, refresh, bar-tab and the
	 * action buttons hide. Reorder, booking mode and the two dialog buttons are left as they were.
	 * In home view mode only the close button is changed.
	 */
	public void updateButtonsVisibility() {
		closeDialogButton.setVisible(!isHomeViewMode());
		if (floorTabPane.isBartabMode()) {
			setVisibleBarTabBtn(true);
			return;
		}
		closeDialogButton.setVisible(!isHomeViewMode());
		if (!isHomeViewMode()) {
			boolean zeroStateButtons = Boolean.TRUE;
			groupButton.setVisible(zeroStateButtons);
			saveButton.setVisible(!zeroStateButtons);
			cancelButton.setVisible(!zeroStateButtons);

			firstOpenButton.setVisible(!zeroStateButtons);
			guestBillButton.setVisible(!zeroStateButtons);
			rearrangeButton.setVisible(!zeroStateButtons);
			holdFireButton.setVisible(!zeroStateButtons);
			guestCheckButton.setVisible(!zeroStateButtons);
			splitCheckButton.setVisible(!zeroStateButtons);
			settleButton.setVisible(!zeroStateButtons);
			groupSettleButton.setVisible(!zeroStateButtons);
			releaseButton.setVisible(!zeroStateButtons);
			transactionsButton.setVisible(!zeroStateButtons);
			mergeButton.setVisible(!zeroStateButtons);
			transferButton.setVisible(!zeroStateButtons);
			barTabButton.setVisible(!zeroStateButtons);
			refreshButton.setVisible(!zeroStateButtons);
		}

	}

	/**
	 * Creates the shared view on the first call, which loads the floors and registers the
	 * listeners; later calls return the same object.
	 */
	public static FloorPlanView getInstance() {
		if (null == instance) {
			instance = new FloorPlanView();
		}
		return instance;
	}

	/**
	 * Data-change callbacks are accepted and ignored, and getSelectedData always returns null.
	 */
	public void dataAdded(Object model) {

	}

	public void dataChanged(Object model) {

	}

	public void dataRemoved(Object model) {

	}

	public Object getSelectedData() {
		return null;
	}

	public void dataSetUpdated() {

	}

	public void dataChangeCanceled(Object object) {

	}

	/**
	 * Expansion follows the clicked toggle's own selection: selected opens the reservation pane,
	 * deselected collapses it.
	 */
	private void toggleReservationPane(JToggleButton initiator, ActionEvent e) {
		boolean expand = ((JToggleButton) e.getSource()).isSelected();
		this.reservationPane.setCollapsed(!expand);
	}

	/**
	 * The form edits a fresh BookingInfo, and the card list is rebuilt only when the dialog was
	 * confirmed.
	 */
	private void addTableBooking() {
		TableBookingForm tableBookingForm = new TableBookingForm(new BookingInfo());
		BeanEditorDialog dialog = new BeanEditorDialog(tableBookingForm);
		dialog.open();

		if (!dialog.isCanceled()) {
			createCustomerBookingInfoPanel();
		}
	}

	public void refresh() {
		doRefresh();
	}

	public Ticket getCurrentTicket() {
		return currentTicket;
	}

	/**
	 * While ticket transfer mode is on, only the toggle selection is cleared. Button visibility is
	 * left as it is, so the save and cancel layout stays on screen.
	 */
	public void clearSelection() {
		buttonGroup.clearSelection();
		if (!isTicketTransferMode()) {
			groupButton.setVisible(true);
			saveButton.setVisible(false);
			cancelButton.setVisible(false);
			updateBookingButtons(reservationMode);
		}
	}

	private void updateBookingButtons(boolean reservationMode) {

		// Read before the try so the finally block can still apply it after the early return
		// outside home view mode.
		boolean bartabMode = floorTabPane.isBartabMode();
		try {
			if (!reservationMode) {
				bookingModeButton.setText(Messages.getString("TableLayoutView.29")); //$NON-NLS-1$
			}
			// The five booking buttons follow the mode in every view mode. The operational buttons
			// below are switched only in home view mode.
			showTicketsButton.setVisible(reservationMode);
			showStatusButton.setVisible(reservationMode);
			firstOpenButton.setVisible(reservationMode);
			guestBillButton.setVisible(reservationMode);
			rearrangeButton.setVisible(reservationMode);

			if (!isHomeViewMode()) {
				return;
			}

			groupButton.setVisible(!reservationMode);
			holdFireButton.setVisible(!reservationMode);
			guestCheckButton.setVisible(!reservationMode);
			splitCheckButton.setVisible(!reservationMode);
			settleButton.setVisible(!reservationMode);
			groupSettleButton.setVisible(!reservationMode);
			releaseButton.setVisible(!reservationMode);
			transactionsButton.setVisible(!reservationMode);
			refreshButton.setVisible(!reservationMode);
			mergeButton.setVisible(!reservationMode);
			transferButton.setVisible(!reservationMode);

		} finally {
			// Runs on every exit. In bar-tab mode it applies setVisibleBarTabBtn(true) over the
			// choices above; otherwise it hides the bar-tab button.
			if (bartabMode) {
				setVisibleBarTabBtn(true);
			} else {
				barTabButton.setVisible(false);
			}
		}
	}

	/**
	 * These readers report which mode toggle the user chose. Through the ButtonGroup, at most one
	 * of the seven is true at a time.
	 */
	public boolean shouldGroup() {
		return groupButton.isSelected();
	}

	public boolean shouldHoldFire() {
		return holdFireButton.isSelected();
	}

	public boolean shouldGuestCheck() {
		return guestCheckButton.isSelected();
	}

	public boolean shouldSplitCheck() {
		return splitCheckButton.isSelected();
	}

	public boolean shouldSettle() {
		return settleButton.isSelected();
	}

	@Override
	public boolean shouldReorder() {
		// Reorder is requested either by the parent's own rule or by the local toggle.
		return super.shouldReorder() || reorderButton.isSelected();
	}

	public boolean shouldRelease() {
		return releaseButton.isSelected();
	}

	public boolean isSeat() {
		return seat;
	}

	public void setSeat(boolean seat) {
		this.seat = seat;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		FloorView selectedFloorView = (FloorView) floorTabPane.getSelectedFloorView();
		if (source == groupButton) {
			setActionButtonsVisible(false);
			// When a new ticket is being created, the floor's list of added tables is emptied
			// first, so grouping starts from nothing.
			if (isCreateNewTicket()) {
				selectedFloorView.addedTableListModel.clear();
			}
			saveButton.setVisible(true);
			cancelButton.setVisible(true);

		} else if (source == saveButton) {
			// Save does nothing unless group is the selected toggle. If doGroupAction returns
			// false, save and cancel stay on screen so the user can change the selection and press
			// save again.
			if (groupButton.isSelected()) {
				boolean grouped = selectedFloorView.doGroupAction();
				if (grouped) {
					setActionButtonsVisible(true);
					if (isCreateNewTicket()) {
						selectedFloorView.clearSelection();
					}
					clearSelection();
					setTicketTransferMode(false);
				}
			}
		} else if (source == cancelButton) {
			// In home view the full action button set comes back; otherwise only save and cancel
			// are hidden.
			if (isHomeViewMode()) {
				setActionButtonsVisible(true);
				clearSelection();
			} else {
				saveButton.setVisible(Boolean.FALSE);
				cancelButton.setVisible(Boolean.FALSE);
			}

			// Drops the pending table selection and redraws, then hands the stored ticket back to
			// the parent.
			selectedFloorView.clearSelection();
			selectedFloorView.renderFloor();
			setTicket(getCurrentTicket());
			if (isCreateNewTicket()) {
				rendererTables();
			}
		}
	}

	/**
	 * Outside home view mode the visible argument is ignored, and the fixed layout from
	 * updateButtonsVisibility is applied.
	 */
	private void setActionButtonsVisible(boolean visible) {
		if (!isHomeViewMode()) {
			updateButtonsVisibility();
			return;
		}

		firstOpenButton.setVisible(visible);
		guestBillButton.setVisible(visible);
		rearrangeButton.setVisible(visible);
		holdFireButton.setVisible(visible);
		guestCheckButton.setVisible(visible);
		splitCheckButton.setVisible(visible);
		settleButton.setVisible(visible);
		groupSettleButton.setVisible(visible);
		releaseButton.setVisible(visible);
		transactionsButton.setVisible(visible);
		refreshButton.setVisible(visible);
		mergeButton.setVisible(visible);
		transferButton.setVisible(visible);

	}

	@Override
	public void setOrderType(OrderType orderType) {
		super.setOrderType(orderType);
		// The tab pane also gets the order type, so its tabs share the view's setting.
		floorTabPane.setOrderType(orderType);
		// Forcing true and then toggling means every order-type change ends in normal mode. The
		// floor tables lose their ticket overlay, the booking buttons hide and rearrange is
		// switched off.
		reservationMode = true;
		toggleBookingMode();
	}

	@Override
	public void refreshBookingRequestReceived(String topic, MqttMessage message) {
		// Only flags that the data changed; nothing reloads until the user presses refresh.
		refreshButton.setBlinking(true);
	}

	@Override
	public void refreshTablesRequestReceived(String topic, MqttMessage message) {
		refreshButton.setBlinking(true);
	}

	private void registerMqttListener() {
		OroMqttClient.getInstance().addDataListener(this);
	}

	@Override
	public void cacheRefreshed() {
		// Skipped while the view is not showing, so the old pane stays until a later refresh
		// arrives while the view is visible.
		if (!isShowing()) {
			return;
		}
		// The old pane is removed first so it does not stay a child of contentPanel.
		// createFloorTabPane then reassigns floorTabPane, so selectFirstFloor acts on the new
		// pane.
		contentPanel.remove(floorTabPane);
		MultiFloorTabPane newFloorTabPane = createFloorTabPane();
		// Carries the current order type over to the new pane.
		newFloorTabPane.setOrderType(orderType);
		contentPanel.add(newFloorTabPane);
		contentPanel.revalidate();
		contentPanel.repaint();
		floorTabPane.selectFirstFloor();
	}
}

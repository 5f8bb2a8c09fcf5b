/*
 * Shows one shop floor as a scrollable layered pane, with an optional background image at the back
 * and one button per visible table, and turns clicks on those buttons into table actions. Each
 * click is routed by the modes that the owning FloorPlanView reports: group, transfer, hold-fire,
 * guest check, split, settle, release, reorder, seat, complete or plain ticket creation. The set
 * of selected table ids is kept in addedTableListModel, and table ids waiting to be released go
 * into removeTableListModel; clearSelection empties both of them along with the FloorPlanView's
 * own selection. When rearrange is on, clicks are ignored and mouse drags move tables or resize
 * the background image, and each change is saved at once through the DAOs.
 */
package com.telvelix.floorplan.ui;

import com.telvelix.POSConstants;
import com.telvelix.PosException;
import com.telvelix.TableTicketNotFoundException;
import com.telvelix.actions.ItemReorderAction;
import com.telvelix.actions.SettleTicketAction;
import com.telvelix.actions.SplitTicketAction;
import com.telvelix.extension.OrderServiceFactory;
import com.telvelix.floorplan.Messages;
import com.telvelix.main.Application;
import com.telvelix.model.BookingInfo;
import com.telvelix.model.Customer;
import com.telvelix.model.ShopFloor;
import com.telvelix.model.ShopTable;
import com.telvelix.model.ShopTableStatus;
import com.telvelix.model.Store;
import com.telvelix.model.TableStatus;
import com.telvelix.model.Ticket;
import com.telvelix.model.dao.BookingInfoDAO;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.model.dao.ShopFloorDAO;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.model.dao.ShopTableStatusDAO;
import com.telvelix.model.dao.TerminalDAO;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.ext.ReorderType;
import com.telvelix.model.util.DataProvider;
import com.telvelix.swing.ImageComponent;
import com.telvelix.swing.PosScrollPane;
import com.telvelix.swing.PosUIManager;
import com.telvelix.swing.ShopTableButton;
import com.telvelix.ui.RefreshableView;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.ui.floorplan.UiRenderer;
import com.telvelix.ui.views.OrderInfoDialog;
import com.telvelix.ui.views.OrderInfoView;
import com.telvelix.ui.views.order.OrderView;
import com.telvelix.ui.views.order.RootView;
import com.telvelix.ui.views.payment.SplitedTicketSelectionDialog;
import com.telvelix.util.POSUtil;
import com.telvelix.util.TicketAlreadyExistsException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.hibernate.StaleStateException;

public class FloorView extends JPanel implements RefreshableView, UiRenderer, MouseListener, MouseMotionListener {

	private JLayeredPane layeredPane = new JLayeredPane();
	private PosScrollPane scrollPane;

	/**
	 * Buttons keyed by table id, kept across re-renders so that each button gets its listeners
	 * only once, when it is first created.
	 */
	private Map<Integer, ShopTableButton> tableButtons = new HashMap<>();

	/**
	 * Ids of the tables selected by clicks; doCreateNewTicket and getSelectedTables read from it,
	 * and clearSelection empties it.
	 */
	public Set<Integer> addedTableListModel = new HashSet<Integer>();
	/**
	 * Ids of the tables to pass to updateTableStatus on release; it is a list, so the same id can
	 * appear more than once until clearSelection runs.
	 */
	public List<Integer> removeTableListModel = new ArrayList<Integer>();

	private FloorPlanView floorPlanView;

	private ShopFloor shopFloor;

	/**
	 * Press point in the pressed component's own coordinates; mouseDragged measures each drag step
	 * against it.
	 */
	private int pressX;
	private int pressY;
	/**
	 * Last mouse position seen by mouseMoved, mousePressed or mouseDragged; image resizing grows
	 * the image by the difference from this point.
	 */
	private Point lastPoint;
	private boolean rearrange;

	public FloorView(FloorPlanView floorPlanView, ShopFloor shopFloor) {
		this.floorPlanView = floorPlanView;
		this.shopFloor = shopFloor;

		setLayout(new BorderLayout(10, 10));
		setBorder(new EmptyBorder(8, 5, 5, 5));

		initLayout();
	}

	private void initLayout() {
		layeredPane.setOpaque(true);
		layeredPane.setBackground(Color.white);
		layeredPane.setAutoscrolls(true);

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));

		panel.setOpaque(true);
		panel.setBackground(Color.WHITE);
		panel.add(layeredPane);
		scrollPane = new PosScrollPane(panel);
		scrollPane.setBorder(null);
		scrollPane.setViewportBorder(null);

		scrollPane.getVerticalScrollBar().setPreferredSize(PosUIManager.getSize(35, 35));
		scrollPane.getHorizontalScrollBar().setPreferredSize(PosUIManager.getSize(35, 35));
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Clears the pane, reloads the floor in a fresh session, then adds the table buttons before
	 * the background so the image can be pushed behind them. A null floor leaves the pane empty.
	 * The session is closed in finally even when loading or rendering throws.
	 */
	public void renderFloor() {
		layeredPane.removeAll();
		if (shopFloor == null) {
			return;
		}

		Session session = null;
		try {
			session = ShopFloorDAO.getInstance().createNewSession();
			shopFloor = ShopFloorDAO.getInstance().get(shopFloor.getId(), session);
			renderTables(session);
			renderBackground();
			revalidate();
			repaint();
		}
		finally {
			ShopFloorDAO.getInstance().closeSession(session);
		}

	}

	@Override
	public void render() {
		renderFloor();
	}

	/**
	 * The floor size is grown to at least the image's size, so a 600x400 floor with an 800x300
	 * image becomes 800x400. The image also listens for mouse events, which lets mouseDragged
	 * resize it while rearrange mode is on.
	 */
	private void renderBackground() {
		ImageIcon image = shopFloor.getImage();
		Dimension size = shopFloor.getFloorSize();
		layeredPane.setPreferredSize(size);
		layeredPane.setOpaque(true);

		if (hasBackgroundColor())
			layeredPane.setBackground(shopFloor.getBackgroundColor());
		else
			layeredPane.setBackground(Color.WHITE);

		if (image != null) {
			if (size.width < image.getIconWidth())
				size.width = image.getIconWidth();
			if (size.height < image.getIconHeight())
				size.height = image.getIconHeight();

			ImageComponent imgLabel = new ImageComponent(image);
			imgLabel.setBounds(0, 0, image.getIconWidth(), image.getIconHeight());
			imgLabel.addMouseListener(this);
			imgLabel.addMouseMotionListener(this);

			layeredPane.add(imgLabel);
			// The image is added after the buttons, so it is moved to the back to keep the tables
			// clickable above it.
			layeredPane.moveToBack(imgLabel);
		}
	}

	private boolean hasBackgroundColor() {
		return shopFloor.getBackgroundColor() != null;
	}

	/**
	 * Removes every component except the background image, then adds a button for each table that
	 * is not disabled, deleted or hidden through its "visible" property. The disabled check uses
	 * the status the table already holds, before that status is reloaded from ShopTableStatusDAO
	 * further down.
	 */
	public void renderTables(Session session) {
		for (Component component : layeredPane.getComponents()) {
			if (!(component instanceof ImageComponent)) {
				layeredPane.remove(component);
			}
		}
		Set tables = shopFloor.getTables();

		if (tables == null || tables.isEmpty()) {
			return;
		}

		Store store = DataProvider.get().getStore();

		for (Iterator iter = tables.iterator(); iter.hasNext();) {
			final ShopTable table = (ShopTable) iter.next();
			boolean visible = table.getBooleanProperty("visible", true); //$NON-NLS-1$
			if (table.getShopTableStatus().getTableStatus().equals(TableStatus.Disable))
				continue;

			if (table.isDeleted()) {
				continue;
			}

			if (!visible) {
				continue;
			}

			// A table with no ticket id is reset to Available in memory only; nothing is saved
			// here.
			if (StringUtils.isEmpty(table.getTicketId())) {
				table.setTableStatus(TableStatus.Available);
			}

			ShopTableButton button = tableButtons.get(table.getId());
			table.setShopTableStatus(ShopTableStatusDAO.getInstance().get(table.getId()));

			if (button == null) {
				button = new ShopTableButton(table);

				// Clicks made while rearranging are ignored, so a drag does not also run a table
				// action. When the ticket for a table cannot be found and release mode is on, the
				// table is released anyway after the error is shown.
				button.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							if (!rearrange) {
								handleTableClick(e);
							}
						}
						catch (TableTicketNotFoundException e1) {
							POSMessageDialog.showError(e1.getMessage());
							if (floorPlanView.shouldRelease()) {
								releaseTable(table);
							}
						}
						catch (PosException e2) {
							POSMessageDialog.showError(e2.getMessage());
						}
						catch (Exception ex) {
							POSMessageDialog.showError(ex.getMessage(), ex);
						}
					}

				});

				button.addMouseListener(this);
				button.addMouseMotionListener(this);
				tableButtons.put(table.getId(), button);
			}
			else {
				// A known button is given the newly loaded table instead of being rebuilt. If this
				// view sits inside a POSDialog, that dialog is disposed here as not canceled.
				button.setShopTable(table);
				closeDialog(false);
			}

			layeredPane.add(button);
			button.update(store);
		}

		layeredPane.revalidate();
		layeredPane.repaint();

		// Rendering always ends with an empty selection, both in this view and in the
		// FloorPlanView.
		clearSelection();
	}

	/**
	 * Repaints the existing buttons from the floor's current table objects without going to the
	 * database; tables that have no button are skipped.
	 */
	public void updateTables() {

		clearSelection();

		Set tables = shopFloor.getTables();

		if (tables == null || tables.isEmpty()) {
			return;
		}
		for (Iterator iter = tables.iterator(); iter.hasNext();) {
			ShopTable table = (ShopTable) iter.next();

			ShopTableButton button = tableButtons.get(table.getId());
			if (button == null) {
				continue;
			}
			button.setShopTable(table);
			button.update();
			button.repaint();
			layeredPane.repaint();
			moveImagesToBack();
		}
	}

	/**
	 * Paints every selected table that has a button green with black text, matching the colours
	 * selectTableButton uses.
	 */
	public void fireAddedTableListChanged() {

		if (addedTableListModel == null || addedTableListModel.isEmpty()) {
			return;
		}

		for (Integer tableNumber : addedTableListModel) {
			ShopTableButton button = tableButtons.get(tableNumber);
			if (button == null) {
				continue;
			}

			button.setBackground(Color.GREEN);
			button.setForeground(Color.BLACK);
		}
	}

	private void moveImagesToBack() {
		Component[] components = getFloorPanel().getComponents();
		for (Component component : components) {
			if (component instanceof ImageComponent) {
				layeredPane.moveToBack(component);
			}
		}
	}

	/**
	 * Dispatches a table click according to the FloorPlanView modes, and the order of the checks
	 * matters. Transfer and booking checks come first, then the status version check, then group
	 * selection, then multiple-ticket selection, then the single-table modes, and last the seat,
	 * complete and default new-ticket handling. Every branch that handles the click returns, so
	 * only one action runs per click.
	 */
	private void handleTableClick(ActionEvent e) throws Exception {
		ShopTableButton button = (ShopTableButton) e.getSource();

		if (floorPlanView.isTicketTransferMode()) {
			if (button.getShopTable().getTableStatus().equals(TableStatus.Booked)) {
				POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("FloorView.12")); //$NON-NLS-1$
				return;
			}
		}

		ShopTable buttonTable = button.getShopTable();
		ShopTableStatus buttonTableStatus = buttonTable.getShopTableStatus();

		// When the status version held by the button differs from the stored one, the click is
		// stopped, so no action runs on stale table data.
		if (!TerminalDAO.getInstance().isVersionEqual(ShopTableStatus.class, buttonTableStatus.getId(), buttonTableStatus.getVersion())) {
			POSMessageDialog.showMessage(Messages.getString("FloorView.14")); //$NON-NLS-1$
			return;
		}

		int tableId = button.getId();
		// The button id is used as the table number for this lookup, and the table found here
		// replaces the button's copy from this point on.
		ShopTable shopTable = ShopTableDAO.getInstance().getByNumber(tableId);
		if (shopTable == null) {
			POSMessageDialog.showMessage(Messages.getString("FloorView.14")); //$NON-NLS-1$
			return;
		}
		ShopTableStatus shopTableStatus = shopTable.getShopTableStatus();

		if (shopTable.getTableStatus() == null) {
			shopTable.setTableStatus(TableStatus.Available);
		}

		// Outside release mode, a booked table is never opened for ordering. In group mode it only
		// shows a message, and otherwise it opens the status dialog for its current booking when
		// that booking can be found.
		if (!floorPlanView.shouldRelease() && shopTable.getTableStatus().equals(TableStatus.Booked)) {
			if (floorPlanView.shouldGroup()) {
				POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorView.2")); //$NON-NLS-1$
				return;
			}
			else {
				String currentBookingId = shopTable.getCurrentBookingId();
				if (currentBookingId == null) {
					POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorView.17")); //$NON-NLS-1$
				}
				else {
					final BookingInfo bookingInfo = BookingInfoDAO.getInstance().findById(currentBookingId);
					if (bookingInfo == null) {
						POSMessageDialog.showMessage(POSUtil.getFocusedWindow(), Messages.getString("FloorView.21")); //$NON-NLS-1$
					}
					else {
						StatusManagementDialog dialog = new StatusManagementDialog(bookingInfo, floorPlanView);
						dialog.open();
					}
				}
				return;
			}
		}

		button.setShopTable(shopTable);
		button.initializeUser();
		button.initializeTicket();

		// The rearrange flag is held by the table object, so it is copied from the button's old
		// table onto the freshly loaded one before being checked.
		shopTable.setReArrange(buttonTable.isReArrange());
		if (shopTable.isReArrange()) {
			return;
		}

		if (floorPlanView.shouldGroup()) {

			// In transfer mode, a click on an already selected table deselects it and restores the
			// store colour for its status: Booked, Seat and Serving each have their own colours,
			// and any other status uses the free colours.
			if (floorPlanView.isTicketTransferMode()) {
				if (addedTableListModel.contains(button.getId())) {
					addedTableListModel.remove(button.getId());
					Store store = DataProvider.get().getStore();
					button.setTicket(null);

					if (shopTable.getTableStatus().equals(TableStatus.Booked)) {
						button.setBackground(store.getTableBookBGColor());
						button.setForeground(store.getTableBookForeColor());
					}
					else if (shopTable.getTableStatus().equals(TableStatus.Seat)) {
						button.setBackground(store.getTableSeatBGColor());
						button.setForeground(store.getTableSeatForeColor());
					}
					else if (shopTable.getTableStatus().equals(TableStatus.Serving)) {
						button.setBackground(store.getTableServingBGColor());
						button.setForeground(store.getTableServingForeColor());
					}
					else {
						button.setBackground(store.getTableFreeBGColor());
						button.setForeground(store.getTableFreeForeColor());
					}

					layeredPane.repaint();
					layeredPane.revalidate();
				}
				else {
					selectTableButton(button);
				}
				return;
			}

			// Plain group mode toggles the table: a click on a selected table deselects it, and a
			// click on any other table selects it.
			if (addedTableListModel.contains(button.getId())) {
				deselectTableButton(button);
			}
			else {
				selectTableButton(button);
			}
			return;

		}
		else if (shopTableStatus.hasMultipleTickets() && !floorPlanView.shouldRelease() && !floorPlanView.shouldReorder()) {
			if (floorPlanView.isTicketTransferMode()) {
				addedTableListModel.add(button.getId());
				closeDialog(false);
			}
			else {
				showTicketSelection(shopTableStatus);
			}
			return;
		}

		if (floorPlanView.shouldHoldFire()) {
			holdFireTable(button, shopTable);
			return;
		}
		else if (floorPlanView.shouldGuestCheck()) {
			showOrderInfoForTable(button, shopTable);
			return;
		}
		else if (floorPlanView.shouldSplitCheck()) {
			splitTable(button, shopTable);
			return;
		}
		else if (floorPlanView.shouldSettle()) {
			settleTable(button, shopTable);
			return;
		}
		else if (floorPlanView.shouldRelease()) {
			handleTableStatus(button, shopTable);
			return;
		}
		else if (floorPlanView.shouldReorder()) {
			// A ticket reorder queues the table and closes the floor dialog, so the caller can act
			// on the selection; any other reorder type goes through the ticket picker.
			ReorderType reorderType = floorPlanView.getReorderType();
			if (reorderType != null && reorderType == ReorderType.TICKET_REORDER) {

				addedTableListModel.add(shopTable.getId());
				closeDialog(false);
			}
			else {
				showTicketSelection(shopTableStatus);
			}
			return;
		}

		if (!floorPlanView.isComplete() && shopTable.getTableStatus().equals(TableStatus.Serving) && floorPlanView.shouldGroup()) {
			if (!button.hasUserAccess()) {
				return;
			}

			if (floorPlanView.isCreateNewTicket()) {
				openTicket(button.getTicket());
				closeDialog(false);
			}
		}

		if (!floorPlanView.isComplete() && shopTable.getTableStatus().equals(TableStatus.Serving) && !floorPlanView.shouldGroup()) {

			if (!button.hasUserAccess()) {
				return;
			}
			if (floorPlanView.isCreateNewTicket()) {
				openTicket(button.getTicket());
				closeDialog(false);
			}
			return;
		}

		// Seat mode marks each clicked table as selected without closing the dialog. A table that
		// is already selected or already serving is ignored.
		if (floorPlanView.isSeat() && !floorPlanView.shouldGroup()) {

			if (addedTableListModel.contains(button.getId())) {
				return;
			}

			if (button.getShopTable().getTableStatus().equals(TableStatus.Serving)) {
				return;
			}

			button.setBackground(Color.green);
			button.setForeground(Color.black);

			addedTableListModel.add(button.getId());
			return;
		}
		else if (floorPlanView.isComplete() && !floorPlanView.shouldGroup()) {
			settleTable(button, shopTable);
			return;
		}

		// In the default path only one table is selected at a time, because the set is cleared
		// before the clicked id is added.
		if (!floorPlanView.shouldGroup()) {

			addedTableListModel.clear();
			if (!addedTableListModel.contains(button.getId())) {
				addedTableListModel.add(button.getId());
			}

			closeDialog(false);

			if (floorPlanView.isCreateNewTicket()) {
				doCreateNewTicket();
			}
		}
	}

	private void selectTableButton(ShopTableButton button) {
		button.setBackground(Color.GREEN);
		button.setForeground(Color.BLACK);
		if (!addedTableListModel.contains(button.getId())) {
			addedTableListModel.add(button.getId());
		}
	}

	/**
	 * Deselecting lets button.update() choose the colours again in place of the green selection
	 * colour; an id that is not selected is left untouched.
	 */
	private void deselectTableButton(ShopTableButton button) {
		if (addedTableListModel.contains(button.getId())) {
			addedTableListModel.remove(button.getId());
			button.update();
		}
	}

	/**
	 * Chooses the picker's action from the first active mode, checked in this order: hold fire,
	 * guest check, settle, split, reorder. When no mode is active the action is EDIT, and the list
	 * gets a leading null entry before the table's tickets.
	 */
	private void showTicketSelection(ShopTableStatus shopTableStatus) {
		String selectedAction = null;
		List<Ticket> ticketsFromDB = new ArrayList<Ticket>();

		if (floorPlanView.shouldHoldFire()) {
			selectedAction = POSConstants.SEND_TO_KITCHEN;
		}
		else if (floorPlanView.shouldGuestCheck()) {
			selectedAction = POSConstants.ORDER_INFO;
		}
		else if (floorPlanView.shouldSettle()) {
			selectedAction = POSConstants.SETTLE;
		}
		else if (floorPlanView.shouldSplitCheck()) {
			selectedAction = POSConstants.SPLIT_TICKET;
		}
		else if (floorPlanView.shouldReorder()) {
			selectedAction = POSConstants.REORDER_TICKET_BUTTON_TEXT;
		}
		else {
			selectedAction = POSConstants.EDIT;
			ticketsFromDB.add(null);
		}

		List<String> listOfTicketNumber = shopTableStatus.getListOfTicketNumbers();
		for (String ticketId : listOfTicketNumber) {
			ticketsFromDB.add(TicketDAO.getInstance().loadFullTicket(ticketId));
		}

		// The dialog is skipped only when reorder mode finds exactly one ticket; that ticket goes
		// straight to ItemReorderAction. In EDIT mode the list always has at least one entry
		// because of the leading null, so a single ticket there gives a size of 2 and the dialog
		// is shown.
		if (ticketsFromDB.size() == 1 && floorPlanView.shouldReorder()) {
			ItemReorderAction action = new ItemReorderAction(ticketsFromDB.get(0));
			action.execute();
			clearSelection();
		}
		else {
			SplitedTicketSelectionDialog dialog = new SplitedTicketSelectionDialog(ticketsFromDB);
			List<ShopTable> selectedTables = getSelectedTables();
			// With nothing selected, the clicked table is found by using the status id as the key
			// into tableButtons.
			if (selectedTables.isEmpty())
				selectedTables.add(tableButtons.get(shopTableStatus.getId()).getShopTable());
			dialog.setSelectedTables(selectedTables);
			dialog.setOrderType(floorPlanView.getOrderType());
			dialog.setSelectedAction(selectedAction);
			dialog.setSize(PosUIManager.getSize(800, 600));
			dialog.open();

			// The selection is cleared after the dialog closes, but selectedTables is a separate
			// list, so it can still be used below to refresh the statuses of the affected tables.
			clearSelection();

			if (!dialog.isCanceled()) {
				for (ShopTable shopTable : selectedTables) {
					ShopTableButton tableButton = tableButtons.get(shopTable.getId());
					ShopTableStatus tableStatus = tableButton.getShopTable().getShopTableStatus();

					ShopTableStatusDAO.getInstance().refresh(tableStatus);
					tableButton.update();
				}
			}
		}

		if (selectedAction.equals(POSConstants.EDIT)) {
			closeDialog(false);
		}
	}

	/**
	 * Adds the current ticket's table numbers to the pending release ids, then passes the whole
	 * pending list to updateTableStatus.
	 */
	private void releaseTables() {
		Ticket ticket = floorPlanView.getTicket();
		if (ticket != null) {
			List<Integer> tableNumbers = ticket.getTableNumbers();
			if (tableNumbers != null && !tableNumbers.isEmpty())
				removeTableListModel.addAll(tableNumbers);
		}

		ShopTableDAO.getInstance().updateTableStatus(removeTableListModel, null, null, false);
	}

	/**
	 * Returns false for a null ticket. Otherwise it closes the floor dialog, loads the full ticket
	 * into the same object, makes it the order view's current ticket and switches to the order
	 * view.
	 */
	private boolean openTicket(Ticket ticket) {
		if (ticket == null) {
			return false;
		}

		closeDialog(false);

		TicketDAO.getInstance().loadFullTicket(ticket);
		OrderView.getInstance().setCurrentTicket(ticket);

		RootView.getInstance().showView("ORDER_VIEW"); //$NON-NLS-1$
		return true;
	}

	/**
	 * Only a serving table whose button reports user access is settled; for any other status the
	 * shared message is shown instead. A serving table without access returns silently.
	 */
	private void settleTable(ShopTableButton button, ShopTable shopTable) {
		if (shopTable.getTableStatus().equals(TableStatus.Serving)) {
			if (!button.hasUserAccess()) {
				return;
			}
			Ticket t = button.getTicket();
			settleTicket(t);
			closeDialog(false);
			clearSelection();
			return;
		}

		POSMessageDialog.showMessage(Messages.getString("FloorView.23")); //$NON-NLS-1$
		clearSelection();
	}

	/**
	 * Releasing asks for confirmation for serving and seated tables, and seated tables are also
	 * removed from their booking's table list, which is then saved. Booked tables are refused, and
	 * any other status shows the shared message.
	 */
	private void handleTableStatus(ShopTableButton button, ShopTable shopTable) {
		if (shopTable.getTableStatus().equals(TableStatus.Serving)) {
			if (!button.hasUserAccess()) {
				return;
			}
			int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(), Messages.getString("FloorView.28"), Messages.getString("FloorView.29")); //$NON-NLS-1$ //$NON-NLS-2$
			if (option != JOptionPane.YES_OPTION) {
				clearSelection();
				return;
			}

			releaseTable(shopTable);
			return;
		}
		else if (shopTable.getTableStatus().equals(TableStatus.Seat)) {
			if (!button.hasUserAccess()) {
				return;
			}

			String msg = Messages.getString("FloorView.22"); //$NON-NLS-1$
			int option = POSMessageDialog.showYesNoQuestionDialog(POSUtil.getFocusedWindow(), msg, Messages.getString("FloorView.29")); //$NON-NLS-1$
			if (option != JOptionPane.YES_OPTION) {
				clearSelection();
				return;
			}

			String currentBookingId = shopTable.getCurrentBookingId();

			if (StringUtils.isNotEmpty(currentBookingId)) {
				BookingInfo bookingInfo = BookingInfoDAO.getInstance().findById(currentBookingId);
				if (bookingInfo != null) {
					List<ShopTable> tables = bookingInfo.getTables();
					if (tables != null) {
						if (tables.contains(shopTable)) {
							tables.remove(shopTable);
						}
					}
					BookingInfoDAO.getInstance().update(bookingInfo);
				}
			}

			releaseTable(shopTable);
			return;
		}
		else if (shopTable.getTableStatus().equals(TableStatus.Booked)) {
			String msg = Messages.getString("FloorView.15"); //$NON-NLS-1$
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), msg);
			clearSelection();
			return;
		}

		POSMessageDialog.showMessage(Messages.getString("FloorView.23")); //$NON-NLS-1$
		clearSelection();
	}

	/**
	 * Clears the status, reservation, customer and booking fields, then sends the pending release
	 * ids to updateTableStatus before saving the table itself. clearSelection runs only after both
	 * calls, because it empties removeTableListModel. The floor is re-rendered at the end.
	 */
	private void releaseTable(ShopTable shopTable) {
		shopTable.setTableStatus(TableStatus.Available);
		shopTable.removeProperty("RES_NO"); //$NON-NLS-1$
		shopTable.removeProperty("shop.table_customer.id"); //$NON-NLS-1$
		shopTable.setCurrentBookingId(null);
		shopTable.setCustomerName(null);
		removeTableListModel.add(shopTable.getId());
		ShopTableDAO.getInstance().updateTableStatus(removeTableListModel, null, null, false);
		ShopTableDAO.getInstance().saveOrUpdate(shopTable);
		closeDialog(false);
		clearSelection();

		renderFloor();
	}

	/**
	 * Follows the same rule as settleTable, only serving tables with user access, but runs the
	 * item reorder action instead.
	 */
	private void reorderTable(ShopTableButton button, ShopTable shopTable) {
		if (shopTable.getTableStatus().equals(TableStatus.Serving)) {
			if (!button.hasUserAccess()) {
				return;
			}
			Ticket t = button.getTicket();
			reorderTicket(t);
			closeDialog(false);
			clearSelection();
			return;
		}

		POSMessageDialog.showMessage(Messages.getString("FloorView.23")); //$NON-NLS-1$
		clearSelection();
	}

	private void splitTable(ShopTableButton button, ShopTable shopTable) {
		if (shopTable.getTableStatus().equals(TableStatus.Serving)) {
			if (!button.hasUserAccess()) {
				return;
			}
			Ticket t = button.getTicket();
			splitTicket(t);
			closeDialog(false);

			clearSelection();
			return;
		}

		POSMessageDialog.showMessage(Messages.getString("FloorView.23")); //$NON-NLS-1$
		clearSelection();
	}

	private void showOrderInfoForTable(ShopTableButton button, ShopTable shopTable) throws Exception {
		if (shopTable.getTableStatus().equals(TableStatus.Serving)) {
			if (!button.hasUserAccess()) {
				return;
			}
			Ticket t = button.getTicket();
			showOrderInfo(t);
			closeDialog(false);

			clearSelection();
			return;
		}

		POSMessageDialog.showMessage(Messages.getString("FloorView.23")); //$NON-NLS-1$
		clearSelection();
	}

	/**
	 * Any exception thrown while sending to the kitchen is shown as an error rather than passed on
	 * to the button listener.
	 */
	private void holdFireTable(ShopTableButton button, ShopTable shopTable) {
		try {
			if (shopTable.getTableStatus().equals(TableStatus.Serving)) {
				if (!button.hasUserAccess()) {
					return;
				}
				Ticket t = button.getTicket();
				sendTicketToKitchen(t);
				closeDialog(false);
				clearSelection();
				return;
			}

			POSMessageDialog.showMessage(Messages.getString("FloorView.23")); //$NON-NLS-1$
			clearSelection();
		}
		catch (Exception e) {
			POSMessageDialog.showError(POSConstants.ERROR_MESSAGE, e);
		}
	}

	public void clearSelection() {
		floorPlanView.clearSelection();
		addedTableListModel.clear();
		removeTableListModel.clear();
	}

	/**
	 * The floor dialog is closed before the settle action runs, and the floor is re-rendered
	 * afterwards so table statuses reflect the settled ticket.
	 */
	private boolean settleTicket(Ticket ticket) {
		if (ticket == null) {
			return false;
		}

		closeDialog(false);

		SettleTicketAction action = new SettleTicketAction(ticket);
		action.execute();

		renderFloor();
		return true;
	}

	private boolean reorderTicket(Ticket ticket) {
		if (ticket == null) {
			return false;
		}

		closeDialog(false);
		ItemReorderAction action = new ItemReorderAction(ticket);
		action.execute();

		renderFloor();
		return true;
	}

	/**
	 * Unlike settleTicket and reorderTicket, the floor is not re-rendered after the split.
	 */
	private boolean splitTicket(Ticket ticket) {
		if (ticket == null) {
			return false;
		}
		closeDialog(false);

		SplitTicketAction action = new SplitTicketAction(ticket);
		action.execute();
		return true;
	}

	private boolean showOrderInfo(Ticket ticket) throws Exception {
		if (ticket == null) {
			return false;
		}

		closeDialog(false);

		// The ticket is reloaded in full by its id, and the view is built from a one-item list
		// holding that reloaded ticket.
		ticket = TicketDAO.getInstance().loadFullTicket(ticket.getId());
		List<Ticket> tickets = new ArrayList<Ticket>();
		tickets.add(ticket);

		OrderInfoView orderInfoView = new OrderInfoView(tickets);
		OrderInfoDialog dialog = new OrderInfoDialog(orderInfoView);

		dialog.setSize(PosUIManager.getSize(400), PosUIManager.getSize(600));
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.setLocationRelativeTo(Application.getPosWindow());
		dialog.setVisible(true);
		return true;
	}

	private boolean sendTicketToKitchen(Ticket ticket) {
		if (ticket == null) {
			return false;
		}

		closeDialog(false);
		// The full ticket is made the order view's current ticket before the ticket view's send
		// call. A failed send is reported as an error and the method still returns true.
		ticket = TicketDAO.getInstance().loadFullTicket(ticket.getId());
		OrderView.getInstance().setCurrentTicket(ticket);

		if (ticket.needsKitchenPrint()) {
			try {
				OrderView.getInstance().getTicketView().sendTicketToKitchen();
				POSMessageDialog.showMessage(Messages.getString("FloorView.37"));
			}
			catch (Exception e) {
				POSMessageDialog.showError("Failed to send to kitchen");
			}
		}
		else {
			POSMessageDialog.showMessage(Messages.getString("FloorView.38")); //$NON-NLS-1$
		}
		return true;
	}

	/**
	 * Disposes the enclosing window only when it is a POSDialog, recording whether it was
	 * canceled; in any other container this does nothing.
	 */
	private void closeDialog(boolean canceled) {
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w instanceof POSDialog) {
			POSDialog dialog = (POSDialog) w;
			dialog.setCanceled(canceled);
			dialog.dispose();
		}
	}

	/**
	 * Fails with an error when nothing is selected. Otherwise it may create a ticket for the
	 * selected tables and then closes the floor dialog.
	 */
	public boolean doGroupAction() {
		if (addedTableListModel == null || addedTableListModel.isEmpty()) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("FloorView.39")); //$NON-NLS-1$
			return false;
		}

		if (floorPlanView.isCreateNewTicket()) {
			doCreateNewTicket();
		}

		closeDialog(false);

		return true;
	}

	/**
	 * Creates a ticket for the selected tables. A customer is looked up only when exactly one
	 * table is selected and that table stores a customer id. If the ticket already exists the
	 * exception is swallowed, and the selection is left as it is because clearSelection is
	 * skipped.
	 */
	public void doCreateNewTicket() {
		try {
			List<ShopTable> selectedTables = getSelectedTables();
			if (selectedTables.isEmpty()) {
				clearSelection();
				return;
			}

			Customer customer = null;
			if (selectedTables.size() == 1) {
				for (Iterator iterator = selectedTables.iterator(); iterator.hasNext();) {
					ShopTable shopTable = (ShopTable) iterator.next();
					String customerId = shopTable.getProperty("shop.table_customer.id"); //$NON-NLS-1$
					if (StringUtils.isNotBlank(customerId)) {
						customer = CustomerDAO.getInstance().load(customerId);
					}
				}
			}
			OrderServiceFactory.getOrderService().createNewTicket(floorPlanView.getOrderType(), selectedTables, customer);
			clearSelection();
		}
		catch (TicketAlreadyExistsException e) {

		}
	}

	public JLayeredPane getFloorPanel() {
		return layeredPane;
	}

	/**
	 * Works only in rearrange mode. For example, a press at (10,10) followed by a drag event at
	 * (25,12) on a button located at (100,50) moves it to (115,52). A move that would leave the
	 * range 0 to pane size minus 40 is dropped rather than clamped.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		try {
			if (!rearrange) {
				return;
			}

			Object source = e.getSource();

			if (source instanceof ShopTableButton) {
				ShopTableButton button = (ShopTableButton) e.getSource();
				int xMoved = e.getX() - pressX;
				int yMoved = e.getY() - pressY;

				int x = xMoved + button.getLocation().x;
				int y = yMoved + button.getLocation().y;

				int rightMax = layeredPane.getBounds().width - 40;
				int downMax = layeredPane.getBounds().height - 40;

				if (x < 0 || x > rightMax) {
					return;
				}
				if (y < 0 || y > downMax) {
					return;
				}

				button.getShopTable().setX(x);
				button.getShopTable().setY(y);

				// The new position is saved on every drag event, not only when the mouse is
				// released.
				ShopTableDAO.getInstance().saveOrUpdate(button.getShopTable());
				button.setLocation(x, y);
				repaint();
			}
			else if (source instanceof ImageComponent) {
				ImageComponent imageComponent = (ImageComponent) source;
				layeredPane.moveToBack(imageComponent);
				Dimension componentSize = imageComponent.getSize();

				if (getCursor().getType() == Cursor.E_RESIZE_CURSOR && lastPoint.getX() <= getWidth() - 5) {
					final int newWidth = (int) (componentSize.getWidth() + (e.getPoint().getX() - lastPoint.getX()));
					imageComponent.setSize(newWidth, (int) componentSize.getHeight());

					shopFloor.setWidth(newWidth);
				}
				else if (getCursor().getType() == Cursor.S_RESIZE_CURSOR) {
					if (lastPoint.getY() <= getHeight() - 5) {
						final int newHeight = (int) (componentSize.getHeight() + (e.getPoint().getY() - lastPoint.getY()));
						imageComponent.setSize((int) componentSize.getWidth(), newHeight);

						shopFloor.setHeight(newHeight);
					}
				}

				ShopFloorDAO.getInstance().saveOrUpdate(shopFloor);

				// lastPoint is moved forward on every step, so each resize adds only the movement
				// since the previous drag event.
				lastPoint = e.getPoint();
				imageComponent.revalidate();
				imageComponent.repaint();
			}
		}
		catch (StaleStateException se) {
			POSMessageDialog.showMessageDialogWithReloadButton(POSUtil.getFocusedWindow(), this);
		}
		catch (Exception ex) {
			POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("FloorView.24"), ex); //$NON-NLS-1$
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Object source = e.getSource();
		lastPoint = e.getPoint();

		if (!rearrange) {
			setCursor(Cursor.getDefaultCursor());
			return;
		}
		if (source instanceof ImageComponent) {
			ImageComponent imageComponent = (ImageComponent) source;
			Point point = e.getPoint();
			Dimension componentSize = imageComponent.getSize();

			// The resize zones are the 9 pixels just inside the right and bottom edges; for a
			// 300-pixel-wide image, x from 290 to 298 gives the east cursor. The right edge is
			// checked first, so the bottom-right corner resizes the width.
			if (point.x >= componentSize.width - 10 && point.x <= componentSize.width - 2) {
				setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			}

			else if (point.y >= componentSize.height - 10 && point.y <= componentSize.height - 2) {
				setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
			}
			else {
				setCursor(Cursor.getDefaultCursor());
			}
		}
		else {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Turns the selected ids into tables and skips ids that have no button. The order follows the
	 * hash set's iteration order, not the order in which tables were clicked.
	 */
	public List<ShopTable> getSelectedTables() {
		List<ShopTable> selectedTables = new ArrayList<ShopTable>();
		for (int i : addedTableListModel) {
			ShopTableButton button = tableButtons.get(i);
			if (button == null) {
				continue;
			}
			selectedTables.add(button.getShopTable());
		}
		return selectedTables;
	}

	public ShopFloor getFloor() {
		return shopFloor;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		pressX = e.getX();
		pressY = e.getY();
		lastPoint = e.getPoint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	public boolean isRearrange() {
		return rearrange;
	}

	public void setRearrange(boolean rearrange) {
		this.rearrange = rearrange;
	}

	/**
	 * Reloads the floor and its tables before re-rendering; any failure is shown in a message
	 * dialog instead of being passed on. A floor that is missing or has no id is left as it is.
	 */
	@Override
	public void refresh() {
		try {
			if (shopFloor == null || shopFloor.getId() == null)
				return;

			shopFloor = ShopFloorDAO.getInstance().get(shopFloor.getId());
			ShopFloorDAO.getInstance().initializeTables(shopFloor);
			renderFloor();

		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(POSUtil.getFocusedWindow(), e.getMessage());
		}

	}

}

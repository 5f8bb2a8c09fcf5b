/*
 * Shows one floor's tables, read-only, in a frame. The constructor builds the frame and picks the
 * first stored floor. The select-floor and refresh buttons both come back to renderFloor, which
 * reads the chosen floor again in a new session. It then redraws the background and the tables
 * into the shared floorPane. The floor field is the only state carried between renders. It stays
 * null when no floor exists, and then the pane is left empty with a blank title.
 */
package com.telvelix.floorplan.ui;

import com.telvelix.POSConstants;
import com.telvelix.config.TerminalConfig;
import com.telvelix.floorplan.Messages;
import com.telvelix.model.ShopFloor;
import com.telvelix.model.ShopTable;
import com.telvelix.model.Store;
import com.telvelix.model.TableStatus;
import com.telvelix.model.dao.ShopFloorDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosScrollPane;
import com.telvelix.swing.PosUIManager;
import com.telvelix.ui.TitlePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

/**
 * Tickets and tables display: one floor's tables where they stand on the floor, each with its
 * status, ticket numbers and customer, in the store's status colours. Nothing here acts on a
 * table. It opens on the first floor; another floor is chosen with FloorSelectionDialog.
 */
public class FloorStatusDisplay extends JFrame {
	private TitlePanel titlePanel = new TitlePanel();
	/**
	 * The layered pane has no layout manager, so every child placed in it is given explicit
	 * bounds.
	 */
	private JLayeredPane floorPane = new JLayeredPane();
	private ShopFloor floor;

	public FloorStatusDisplay() {
		setTitle(Messages.getString("FloorStatusDisplay.0")); //$NON-NLS-1$
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		initComponents();

		// With no stored floors the field stays null, and renderFloor is still called so the title
		// is cleared and the empty pane is laid out.
		List<ShopFloor> floors = ShopFloorDAO.getInstance().findAll();
		if (!floors.isEmpty()) {
			floor = floors.get(0);
		}
		renderFloor();
	}

	private void initComponents() {
		setLayout(new BorderLayout(5, 5));
		add(titlePanel, BorderLayout.NORTH);

		// The background colour set in renderBackground is only painted when the pane is opaque.
		floorPane.setOpaque(true);
		// FlowLayout sizes the pane to its preferred size, the floor size. The scroll pane can
		// then scroll when the floor is larger than the window instead of squeezing it.
		JPanel canvas = new JPanel(new FlowLayout(FlowLayout.LEADING));
		canvas.add(floorPane);
		add(new PosScrollPane(canvas));

		PosButton selectFloorButton = new PosButton(Messages.getString("FloorStatusDisplay.1")); //$NON-NLS-1$
		selectFloorButton.addActionListener(e -> selectFloor());
		PosButton refreshButton = new PosButton(POSConstants.REFRESH);
		refreshButton.addActionListener(e -> renderFloor());
		PosButton closeButton = new PosButton(POSConstants.CLOSE);
		closeButton.addActionListener(e -> dispose());

		JPanel buttonPanel = new JPanel(new MigLayout("al center", "sg, fill", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buttonPanel.add(selectFloorButton);
		buttonPanel.add(refreshButton);
		buttonPanel.add(closeButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Cancel keeps the floor shown.
	 */
	private void selectFloor() {
		FloorSelectionDialog dialog = new FloorSelectionDialog();
		dialog.open();
		// A null floor is treated like cancel, so the field never becomes null here once it has
		// been set.
		if (dialog.isCanceled() || dialog.getSelectedFloor() == null) {
			return;
		}
		floor = dialog.getSelectedFloor();
		renderFloor();
	}

	/**
	 * Reads the floor again with its tables and their statuses, so every refresh shows the stored
	 * state.
	 */
	private void renderFloor() {
		// Clearing comes before the read, so a floor that can no longer be found leaves an empty
		// pane rather than stale tables.
		floorPane.removeAll();
		titlePanel.setTitle(""); //$NON-NLS-1$

		Session session = null;
		try {
			if (floor != null) {
				session = ShopFloorDAO.getInstance().createNewSession();
				// The floor is looked up again by id. If it is no longer found, the field becomes
				// null and the second check skips the drawing.
				floor = ShopFloorDAO.getInstance().get(floor.getId(), session);
			}
			if (floor != null) {
				titlePanel.setTitle(floor.getName());
				// Drawing happens before the finally block closes the session, so the floor's
				// tables and their statuses are read while it is open.
				renderBackground();
				renderTables();
			}
		} finally {
			if (session != null) {
				ShopFloorDAO.getInstance().closeSession(session);
			}
		}
		// Components were removed and added after the last layout, so the pane is laid out and
		// painted again.
		floorPane.revalidate();
		floorPane.repaint();
	}

	private void renderBackground() {
		Dimension size = floor.getFloorSize();
		floorPane.setBackground(floor.getBackgroundColor() != null ? floor.getBackgroundColor() : Color.WHITE);

		ImageIcon image = floor.getImage();
		if (image != null) {
			// The area grows to fit the image in each direction. For example, a floor of 800 by
			// 600 with a 1024 by 500 image gives 1024 by 600.
			size.width = Math.max(size.width, image.getIconWidth());
			size.height = Math.max(size.height, image.getIconHeight());

			JLabel imageLabel = new JLabel(image);
			imageLabel.setBounds(0, 0, image.getIconWidth(), image.getIconHeight());
			floorPane.add(imageLabel);
			// Sent to the back so the table labels, added after it, stay above it.
			floorPane.moveToBack(imageLabel);
		}
		floorPane.setPreferredSize(size);
	}

	/**
	 * Tables are left out as on the floor plan: deleted, hidden or disabled ones. The size is the
	 * floor's button size, or the terminal's when the floor has none.
	 */
	private void renderTables() {
		Store store = DataProvider.get().getStore();
		// A floor button width of 0 or less falls back to the terminal setting. Either value goes
		// through PosUIManager.getSize, and every table on the floor gets the same size.
		int width = PosUIManager.getSize(floor.getBtnWidth() > 0 ? floor.getBtnWidth() : TerminalConfig.getFloorButtonWidth());
		int height = PosUIManager.getSize(floor.getBtnHeight() > 0 ? floor.getBtnHeight() : TerminalConfig.getFloorButtonHeight());

		for (ShopTable table : floor.getTables()) {
			TableStatus status = table.getShopTableStatus().getTableStatus();
			// A table with no "visible" property counts as visible.
			if (table.isDeleted() || !table.getBooleanProperty("visible", true) || TableStatus.Disable.equals(status)) { //$NON-NLS-1$
				continue;
			}

			JLabel tableLabel = new JLabel(createTableText(table, status), SwingConstants.CENTER);
			tableLabel.setOpaque(true);
			tableLabel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
			setStatusColors(tableLabel, status, store);
			// Each label sits at the table's stored x and y on the floor.
			tableLabel.setBounds(table.getX(), table.getY(), width, height);

			floorPane.add(tableLabel);
			// Moved to the front so the background image never covers it.
			floorPane.moveToFront(tableLabel);
		}
	}

	private String createTableText(ShopTable table, TableStatus status) {
		// A table with a blank name shows its number instead; table 7 with no name shows "7".
		String tableName = StringUtils.isNotBlank(table.getName()) ? table.getName() : String.valueOf(table.getTableNumber());
		// HTML lets the one label hold several lines: name in bold, then the status's string form,
		// then the optional ticket and customer lines.
		StringBuilder text = new StringBuilder("<html><b>" + tableName + "</b><br/>" + status); //$NON-NLS-1$ //$NON-NLS-2$

		List<String> ticketNumbers = table.getShopTableStatus().getListOfTicketNumbers();
		if (ticketNumbers != null && !ticketNumbers.isEmpty()) {
			// Ticket numbers 12 and 15, for example, give one line of the caption followed by "12,
			// 15".
			text.append("<br/>" + Messages.getString("FloorStatusDisplay.2") + " " + StringUtils.join(ticketNumbers, ", ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		if (StringUtils.isNotBlank(table.getCustomerName())) {
			text.append("<br/>" + table.getCustomerName()); //$NON-NLS-1$
		}
		return text.append("</html>").toString(); //$NON-NLS-1$
	}

	/**
	 * A colour the store has not set stays the label's plain white or black.
	 */
	private void setStatusColors(JLabel tableLabel, TableStatus status, Store store) {
		// The free colours are the starting point, so any status other than Booked, Seat or
		// Serving, such as Available, is shown in them.
		Color background = store.getTableFreeBGColor();
		Color foreground = store.getTableFreeForeColor();
		if (TableStatus.Booked.equals(status)) {
			background = store.getTableBookBGColor();
			foreground = store.getTableBookForeColor();
		}
		else if (TableStatus.Seat.equals(status)) {
			background = store.getTableSeatBGColor();
			foreground = store.getTableSeatForeColor();
		}
		else if (TableStatus.Serving.equals(status)) {
			background = store.getTableServingBGColor();
			foreground = store.getTableServingForeColor();
		}
		tableLabel.setBackground(background != null ? background : Color.WHITE);
		tableLabel.setForeground(foreground != null ? foreground : Color.BLACK);
	}
}

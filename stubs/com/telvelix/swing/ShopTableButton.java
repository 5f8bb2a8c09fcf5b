/* Stand-in for the host POS program's ShopTableButton (not the real host code). */
package com.telvelix.swing;

import java.awt.Color;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import com.telvelix.TableTicketNotFoundException;
import com.telvelix.config.TerminalConfig;
import com.telvelix.main.Application;
import com.telvelix.model.ShopFloor;
import com.telvelix.model.ShopTable;
import com.telvelix.model.Store;
import com.telvelix.model.TableStatus;
import com.telvelix.model.Ticket;
import com.telvelix.model.User;
import com.telvelix.model.dao.ShopFloorDAO;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

/**
 * A table on the floor plan, at the table's place and in its floor's button size (the terminal's
 * when the floor has none). Its labels, font sizes and colours follow the Store's settings and the
 * table's status.
 */
public class ShopTableButton extends PosButton {
	private static final String RES_NO = "RES_NO"; //$NON-NLS-1$

	private ShopTable shopTable;
	private final int buttonWidth;
	private final int buttonHeight;
	private User user;
	private Ticket ticket;

	public ShopTableButton(ShopTable shopTable) {
		this.shopTable = shopTable;
		ShopFloor floor = ShopFloorDAO.getInstance().get(shopTable.getFloorId());
		buttonWidth = floor != null && floor.getBtnWidth() > 0 ? floor.getBtnWidth() : TerminalConfig.getFloorButtonWidth();
		buttonHeight = floor != null && floor.getBtnHeight() > 0 ? floor.getBtnHeight() : TerminalConfig.getFloorButtonHeight();
		setFocusPainted(false);
		setMargin(new Insets(2, 2, 2, 2));
	}

	public ShopTable getShopTable() {
		return shopTable;
	}

	public void setShopTable(ShopTable shopTable) {
		this.shopTable = shopTable;
	}

	public Integer getId() {
		return shopTable.getId();
	}

	public Ticket getTicket() {
		return ticket;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}

	/** The signed-in user becomes the one who acts on this table. */
	public void initializeUser() {
		user = Application.getCurrentUser();
	}

	/**
	 * Loads the table's (first) ticket; none when the table has no ticket number.
	 *
	 * @throws TableTicketNotFoundException when the table names a ticket that is not stored
	 */
	public void initializeTicket() throws TableTicketNotFoundException {
		ticket = null;
		String ticketId = shopTable.getTicketId();
		if (ticketId == null) {
			return;
		}
		ticket = TicketDAO.getInstance().get(ticketId);
		if (ticket == null) {
			throw new TableTicketNotFoundException("The ticket " + ticketId + " of table " + shopTable.getTableNumber() + " was not found."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Only the user who owns the table's ticket may act on it; anyone else is told so.
	 */
	public boolean hasUserAccess() {
		if (ticket == null || ticket.getOwner() == null || ticket.getOwner().equals(user)) {
			return true;
		}
		POSMessageDialog.showError(POSUtil.getFocusedWindow(), "This table's ticket belongs to " + ticket.getOwner().getName() + "."); //$NON-NLS-1$ //$NON-NLS-2$
		return false;
	}

	public void update() {
		update(DataProvider.get().getStore());
	}

	/** Places the button and redraws its text and colours from the table and the Store. */
	public void update(Store store) {
		setBounds(shopTable.getX(), shopTable.getY(), PosUIManager.getSize(buttonWidth), PosUIManager.getSize(buttonHeight));
		setText(createText(store));

		TableStatus status = shopTable.getTableStatus();
		if (status == TableStatus.Booked) {
			setColors(store.getTableBookBGColor(), store.getTableBookForeColor());
		}
		else if (status == TableStatus.Seat) {
			setColors(store.getTableSeatBGColor(), store.getTableSeatForeColor());
		}
		else if (status == TableStatus.Serving) {
			setColors(store.getTableServingBGColor(), store.getTableServingForeColor());
		}
		else {
			setColors(store.getTableFreeBGColor(), store.getTableFreeForeColor());
		}
	}

	private void setColors(Color background, Color foreground) {
		setBackground(background);
		setForeground(foreground);
	}

	private String createText(Store store) {
		String title = String.valueOf(shopTable.getTableNumber());
		if (store.isShowTableNameOnTable() && StringUtils.isNotBlank(shopTable.getName())) {
			title = shopTable.getName();
		}

		List<String> lines = new ArrayList<>();
		if (store.isShowServerNameOnTable() || store.isShowTokenNumberOnTable()) {
			Ticket shownTicket = shopTable.getTicketId() == null ? null : TicketDAO.getInstance().get(shopTable.getTicketId());
			if (shownTicket != null && store.isShowServerNameOnTable() && shownTicket.getOwner() != null) {
				lines.add(shownTicket.getOwner().getName());
			}
			if (shownTicket != null && store.isShowTokenNumberOnTable() && shownTicket.getTokenNo() != null) {
				lines.add("Token: " + shownTicket.getTokenNo()); //$NON-NLS-1$
			}
		}
		if (store.isShowCustomerNameOnTable() && StringUtils.isNotBlank(shopTable.getCustomerName())) {
			lines.add(shopTable.getCustomerName());
		}
		if (store.isShowResIdOnTable() && StringUtils.isNotBlank(shopTable.getProperty(RES_NO))) {
			lines.add("Res: " + shopTable.getProperty(RES_NO)); //$NON-NLS-1$
		}
		if (store.isShowTableStatusOnTable() && shopTable.getTableStatus() != null) {
			lines.add(shopTable.getTableStatus().name());
		}
		// Booking mode sets these on the table: the first ticket's time, and with the guest bill
		// also the guests.
		if (shopTable.getTicketCreateTime() != null) {
			lines.add(new SimpleDateFormat("hh:mm a").format(shopTable.getTicketCreateTime())); //$NON-NLS-1$
		}
		if (shopTable.isShowStatus()) {
			lines.add("Guests: " + shopTable.getGuestNumber()); //$NON-NLS-1$
		}

		StringBuilder html = new StringBuilder("<html><center>"); //$NON-NLS-1$
		appendLine(html, title, store.getTablePrimaryFontSize());
		for (String line : lines) {
			appendLine(html, line, store.getTableSecondaryFontSize());
		}
		return html.append("</center></html>").toString(); //$NON-NLS-1$
	}

	private void appendLine(StringBuilder html, String text, int fontSize) {
		html.append("<div style='font-size:").append(PosUIManager.getSize(fontSize)).append("px'>") //$NON-NLS-1$ //$NON-NLS-2$
				.append(StringEscapeUtils.escapeHtml(text)).append("</div>"); //$NON-NLS-1$
	}
}

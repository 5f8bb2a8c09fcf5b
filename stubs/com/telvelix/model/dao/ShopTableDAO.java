/* Stand-in for the host POS program's ShopTableDAO (not the real host code). */
package com.telvelix.model.dao;

import com.telvelix.model.BookingInfo;
import com.telvelix.model.ShopTable;
import com.telvelix.model.ShopTableStatus;
import com.telvelix.model.TableStatus;
import com.telvelix.model.Ticket;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Tables, with their statuses. A table's own fields and its status are written separately.
 */
public class ShopTableDAO extends BaseDAO<ShopTable> {

	private static final String RES_NO = "RES_NO"; //$NON-NLS-1$

	private static ShopTableDAO instance;

	public ShopTableDAO() {
		super(ShopTable.class);
	}

	public static ShopTableDAO getInstance() {
		if (instance == null) {
			instance = new ShopTableDAO();
		}
		return instance;
	}

	public ShopTable getByNumber(int tableNumber) {
		return get(tableNumber);
	}

	/**
	 * Tables not marked deleted, by number.
	 */
	@Override
	public List<ShopTable> findAll() {
		return findTables();
	}

	@Override
	protected void addOrder(Criteria criteria) {
		criteria.addOrder(Order.asc(ShopTable.PROP_ID));
	}

	/**
	 * Tables on no floor and not deleted.
	 */
	public List<ShopTable> getAllUnassigned() {
		return findTables(Restrictions.isNull("floorId")); //$NON-NLS-1$
	}

	private List<ShopTable> findTables(Criterion... restrictions) {
		try (Session session = createNewSession()) {
			Criteria criteria = createCriteria(session);
			for (Criterion restriction : restrictions) {
				criteria.add(restriction);
			}
			addDeletedFilter(criteria);
			addOrder(criteria);
			return criteria.list();
		}
	}

	/**
	 * Tables not deleted and not disabled.
	 */
	public List<ShopTable> findReservableTables() {
		return findAll().stream().filter(table -> table.getTableStatus() != TableStatus.Disable).collect(Collectors.toList());
	}

	/**
	 * Tables whose current booking is the booking with this id.
	 */
	public List<ShopTable> findByBookingInfo(String bookingInfoId) {
		try (Session session = createNewSession()) {
			return createCriteria(session).add(Restrictions.eq("currentBookingId", bookingInfoId)).addOrder(Order.asc(ShopTable.PROP_ID)).list(); //$NON-NLS-1$
		}
	}

	/**
	 * Capacity of the reservable tables on a floor that no other open booking holds between from
	 * and to (bookings overlapping the range).
	 */
	public Long getTotalCapacity(Date from, Date to, BookingInfo booking) {
		Set<Integer> heldTables = new HashSet<>();
		if (from != null && to != null) {
			for (BookingInfo other : BookingInfoDAO.getInstance().getAllBookingInfoByDate(from, to)) {
				if ("open".equals(other.getStatus()) && (booking == null || !other.equals(booking))) { //$NON-NLS-1$
					other.getTables().forEach(table -> heldTables.add(table.getId()));
				}
			}
		}
		return findReservableTables().stream().filter(table -> table.getFloorId() != null && !heldTables.contains(table.getId()))
				.mapToLong(table -> table.getCapacity() == null ? 0 : table.getCapacity()).sum();
	}

	public void initializeTypes(ShopTable table) {
		Hibernate.initialize(table.getTypes());
	}

	/**
	 * Takes the tables off their floor.
	 */
	public void detachFloor(List<ShopTable> tables) {
		List<Integer> ids = tables.stream().map(ShopTable::getId).collect(Collectors.toList());
		if (ids.isEmpty()) {
			return;
		}
		inSession(session -> session.createQuery("update ShopTable set floorId = null where id in (:ids)").setParameterList("ids", ids).executeUpdate()); //$NON-NLS-1$ //$NON-NLS-2$
		tables.forEach(table -> table.setFloor(null));
	}

	/**
	 * Writes the tables and their statuses.
	 */
	public void updateTableList(List<ShopTable> tables, Session session) {
		inTransaction(session, s -> {
			for (ShopTable table : tables) {
				saveOrUpdate(table, s);
				saveOrUpdate(table.getShopTableStatus(), s);
			}
		});
	}

	public void bookTables(List<ShopTableStatus> statuses, Session session) {
		setStatus(statuses, TableStatus.Booked, session);
	}

	public void freeBookedTables(List<ShopTableStatus> statuses, Session session) {
		setStatus(statuses, TableStatus.Available, session);
	}

	private void setStatus(List<ShopTableStatus> statuses, TableStatus tableStatus, Session session) {
		inTransaction(session, s -> {
			for (ShopTableStatus status : statuses) {
				status.setTableStatus(tableStatus);
				saveOrUpdate(status, s);
			}
		});
	}

	/**
	 * Clears the tables' booking link, customer name, customer id and reservation number and makes
	 * them Available.
	 */
	public void freeBookedShopTables(List<ShopTable> tables, Session session) {
		for (ShopTable table : tables) {
			table.setCurrentBookingId(null);
			table.setCustomerName(null);
			table.removeProperty(RES_NO);
			table.removeProperty("shop.table_customer.id"); //$NON-NLS-1$
			table.setTableStatus(TableStatus.Available);
		}
		updateTableList(tables, session);
	}

	/**
	 * Sets the status of the tables with these numbers (Available when none is given). Their
	 * tickets are cleared unless keepTickets is set; a given ticket is added.
	 */
	public void updateTableStatus(List<Integer> tableIds, TableStatus tableStatus, Ticket ticket, boolean keepTickets) {
		inSession(session -> {
			for (Integer tableId : tableIds) {
				ShopTableStatus status = session.get(ShopTableStatus.class, tableId);
				if (status == null) {
					continue;
				}
				status.setTableStatus(tableStatus == null ? TableStatus.Available : tableStatus);
				if (!keepTickets) {
					status.clearTicketNumbers();
				}
				if (ticket != null) {
					status.addTicketNumber(ticket.getId());
					status.setLastTicketCreateTime(ticket.getCreateDate());
				}
			}
		});
	}
}

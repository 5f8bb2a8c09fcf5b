/*
 * Reads and changes table reservations (BookingInfo) and the shop tables they hold, through
 * Hibernate Criteria with deleted rows filtered out. The query methods each open their own session
 * and, on error, log and return null, while no match gives an empty list. updateBookingStatus, run
 * by the scheduled job, turns Available tables into Booked for open bookings that are in progress
 * or start within 30 minutes, and reports whether anything was saved. setBookingStatus saves a new
 * booking status and then books or frees the given tables through ShopTableDAO.
 * deleteAllReservations deletes closed bookings after resetting their tables to Available.
 */
package com.telvelix.floorplan.dao;

import com.telvelix.PosLog;
import com.telvelix.model.BookingInfo;
import com.telvelix.model.Customer;
import com.telvelix.model.ShopTable;
import com.telvelix.model.ShopTableStatus;
import com.telvelix.model.TableStatus;
import com.telvelix.model.dao.BookingInfoDAO;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.model.dao.ShopTableStatusDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class FloorplanDAO extends GenericDAO {

	/**
	 * Shared instance, created on first call to getInstance.
	 */
	public static FloorplanDAO instance;

	public static FloorplanDAO getInstance() {
		if (instance == null) {
			instance = new FloorplanDAO();
		}
		return instance;
	}

	/**
	 * Only bookings lying wholly inside the window count, both bounds inclusive: for 18:00–22:00,
	 * a booking 19:00–21:00 is returned, one 17:00–19:00 is not. The rows returned are bookings,
	 * not tables.
	 */
	public List<BookingInfo> getBookedTables(Date startingDate, Date endingDate) {
		try (Session session = createNewSession()) {
			Criteria criteria = session.createCriteria(BookingInfo.class);
			addDeletedFilter(criteria);
			Criterion startDate = Restrictions.ge(BookingInfo.PROP_FROM_DATE, startingDate);
			Criterion endDate = Restrictions.le(BookingInfo.PROP_TO_DATE, endingDate);
			criteria.add(Restrictions.and(startDate, endDate));
			return criteria.list();
		} catch (Exception e) {
			PosLog.error(getClass(), e);
			return null;
		}
	}

	/**
	 * A booking counts as open only when both markers agree: status is not "close" and the closed
	 * flag is false.
	 */
	public List<BookingInfo> getAllOpenBooking() {
		try (Session session = createNewSession()) {
			Criteria criteria = session.createCriteria(BookingInfo.class);
			addDeletedFilter(criteria);
			criteria.add(Restrictions.ne(BookingInfo.PROP_STATUS, "close"));
			criteria.add(Restrictions.eq(BookingInfo.PROP_CLOSED, false));
			return criteria.list();
		} catch (Exception e) {
			PosLog.error(getClass(), e);
			return null;
		}
	}

	/**
	 * Works in the caller's session but begins and commits its own transaction there. Only
	 * bookings linked to one of the given tables are read, and only tables present in both the
	 * given set and the booking are touched. Errors roll back and are logged, not rethrown.
	 */
	public void setUrgentBookingInfoInTables(Set<ShopTable> tables, Session session) {

		Transaction tx = null;

		try {
			tx = session.beginTransaction();

			Criteria criteria = session.createCriteria(BookingInfo.class);
			addDeletedFilter(criteria);
			criteria.add(Restrictions.eq(BookingInfo.PROP_CLOSED, false));
			criteria.add(Restrictions.eq(BookingInfo.PROP_STATUS, "open"));

			// Window example: at 18:00, in30Minutes is 18:30, so a booking starting 18:20 is
			// upcoming and one running 17:00–19:00 is in progress; a booking starting 18:45
			// matches neither.
			Calendar calendar = Calendar.getInstance();
			Date now = calendar.getTime();
			calendar.add(Calendar.MINUTE, 30);
			Date in30Minutes = calendar.getTime();

			Criterion startDate = Restrictions.le(BookingInfo.PROP_FROM_DATE, now);
			Criterion endDate = Restrictions.ge(BookingInfo.PROP_TO_DATE, now);
			Criterion inProgress = Restrictions.and(startDate, endDate);

			criteria.add(Restrictions.or(Restrictions.between(BookingInfo.PROP_FROM_DATE, now, in30Minutes), inProgress));
			List<Object> tableIds = new ArrayList<>();
			for (ShopTable table : tables) {
				tableIds.add(table.getId());
			}

			// Joins the booking's tables collection under an alias so the id list can filter
			// bookings by the tables they hold.
			criteria.createAlias("tables", "tableIds");
			criteria.add(Restrictions.in("tableIds." + ShopTable.PROP_ID, tableIds));

			List<BookingInfo> results = criteria.list();
			List<ShopTable> tablesToUpdate = new ArrayList<>();
			List<BookingInfo> updatedBookingInfo = new ArrayList<>();

			if (!results.isEmpty()) {
				for (BookingInfo bookingInfo : results) {
					// Matching uses ShopTable.equals, so the given set and the booking's list must
					// agree on equality for a table to be found.
					Collection sharedTables = CollectionUtils.intersection(tables, bookingInfo.getTables());
					for (Object object : sharedTables) {
						ShopTable table = (ShopTable) object;
						// Only Available tables change; tables already booked or otherwise
						// occupied keep their state and booking id.
						if (table.getShopTableStatus() != null && TableStatus.Available.equals(table.getShopTableStatus().getTableStatus())) {
							table.setCurrentBookingId(bookingInfo.getId());
							table.addProperty("RES_NO", bookingInfo.getBookingId());
							table.setTableStatus(TableStatus.Booked);
							if (bookingInfo.getCustomer() != null) {
								table.setCustomerName(bookingInfo.getCustomer().getName());
							}
							tablesToUpdate.add(table);
						}

					}
				}
			}

			// Table changes are written in the same session before the commit below, so they
			// commit or roll back together.
			if (!tablesToUpdate.isEmpty()) {
				ShopTableDAO.getInstance().updateTableList(tablesToUpdate, session);
			}

			if (!updatedBookingInfo.isEmpty()) {
				for (BookingInfo bookingInfo : updatedBookingInfo) {
					update(bookingInfo, session);
				}
			}

			tx.commit();
		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			PosLog.error(getClass(), e);
		}
	}

	/**
	 * Same window as setUrgentBookingInfoInTables but over every open booking, with no table
	 * filter. Returns true only when at least one table was saved and committed; false when
	 * nothing matched or nothing needed changing. Unlike the query methods, failures are rethrown
	 * after rollback.
	 */
	public boolean updateBookingStatus() {
		Transaction tx = null;
		Session session = null;

		try {
			session = createNewSession();
			tx = session.beginTransaction();

			Criteria criteria = session.createCriteria(BookingInfo.class);
			addDeletedFilter(criteria);
			criteria.add(Restrictions.eq(BookingInfo.PROP_CLOSED, false));
			criteria.add(Restrictions.eq(BookingInfo.PROP_STATUS, "open"));

			Calendar calendar = Calendar.getInstance();
			Date now = calendar.getTime();
			calendar.add(Calendar.MINUTE, 30);
			Date in30Minutes = calendar.getTime();

			Criterion startDate = Restrictions.le(BookingInfo.PROP_FROM_DATE, now);
			Criterion endDate = Restrictions.ge(BookingInfo.PROP_TO_DATE, now);
			Criterion inProgress = Restrictions.and(startDate, endDate);

			criteria.add(Restrictions.or(Restrictions.between(BookingInfo.PROP_FROM_DATE, now, in30Minutes), inProgress));
			List<BookingInfo> results = criteria.list();

			// Nothing matched, so nothing is written: the transaction is rolled back and the
			// session still closed in finally.
			if (results.isEmpty()) {
				if (tx != null) {
					tx.rollback();
				}
				return false;
			}

			List<ShopTable> tablesToUpdate = new ArrayList<>();

			for (BookingInfo bookingInfo : results) {

				List<ShopTable> tables = bookingInfo.getTables();

				// Bookings without tables have nothing to mark.
				if (tables == null || tables.isEmpty())
					continue;

				for (ShopTable shopTable : tables) {

					ShopTableStatus shopTableStatus = shopTable.getShopTableStatus();
					// Tables lacking a status record or a status value are skipped, as neither
					// branch below can judge them.
					if (shopTableStatus == null) {
						continue;
					}

					TableStatus tableStatus = shopTableStatus.getTableStatus();
					if (tableStatus == null) {
						continue;
					}
					// An empty name when there is no customer also keeps the refresh branch below
					// from firing.
					Customer customer = bookingInfo.getCustomer();
					String customerName = customer == null ? "" : customer.getName();

					// Available table: booking id, reservation number under RES_NO (getBookingId,
					// distinct from the row id), status Booked, and customer name and id when
					// present.
					if (tableStatus.equals(TableStatus.Available)) {

						shopTable.setCurrentBookingId(bookingInfo.getId());
						shopTable.addProperty("RES_NO", bookingInfo.getBookingId());
						shopTable.setTableStatus(TableStatus.Booked);
						if (customer != null) {
							shopTable.setCustomerName(customerName);
						}

						String customerId = bookingInfo.getCustomerId();
						if (StringUtils.isNotBlank(customerId)) {
							shopTable.addProperty("shop.table_customer.id", customerId);
						}

						tablesToUpdate.add(shopTable);

					} else if (StringUtils.isNotBlank(shopTable.getCurrentBookingId()) && shopTable.getCurrentBookingId().equals(bookingInfo.getId()) && StringUtils.isNotBlank(customerName)) {
						// Table already held by this very booking: the name is replaced only if
						// blank or different ignoring case, e.g. "ann" against "Ann" is left
						// alone, "Bob" against "Ann" is replaced.
						String existingCustomerName = shopTable.getCustomerName();
						if (StringUtils.isBlank(existingCustomerName) || !existingCustomerName.equalsIgnoreCase(customerName)) {
							shopTable.setCustomerName(customerName);
							String customerId = bookingInfo.getCustomerId();
							if (StringUtils.isNotBlank(customerId)) {
								shopTable.addProperty("shop.table_customer.id", customerId);
							}
							tablesToUpdate.add(shopTable);
						}
					}
				}
			}

			// Both branches commit; e.g. when every matched table is already Booked with the right
			// name, the commit writes nothing and false keeps the job from publishing.
			if (!tablesToUpdate.isEmpty()) {
				ShopTableDAO.getInstance().updateTableList(tablesToUpdate, session);
				tx.commit();
				return true;
			}
			else {
				tx.commit();
				return false;
			}

		} catch (Exception e1) {
			// After rollback the exception goes on to the caller; the scheduled job logs it.
			if (tx != null) {
				tx.rollback();
			}
			throw e1;
		} finally {
			// Runs on every exit, including the early return for no matches.
			closeSession(session);
		}
	}

	/**
	 * Opens a session that is closed on return and delegates to the four-argument form.
	 */
	public void setBookingStatus(BookingInfo bookingInfo, String status, List<ShopTableStatus> tables) {
		try (Session session = createNewSession()) {
			setBookingStatus(bookingInfo, status, tables, session);
		}
	}

	public void setBookingStatus(BookingInfo bookingInfo, String status, List<ShopTableStatus> tables, final Session dbSession) {
		// status must be non-null, since status.equals below is called on it after the booking is
		// saved.
		bookingInfo.setStatus(status);
		saveOrUpdate(bookingInfo, dbSession);
		// "seat" and "delay" book the tables, "cancel", "no appear" and "close" free them; any
		// other status, such as "open", only saves the booking and leaves tables untouched.
		if (status.equals("seat") || status.equals("delay")) { // book the tables
			ShopTableDAO.getInstance().bookTables(tables, dbSession);
		}
		if (status.equals("cancel") || status.equals("no appear") || status.equals("close")) { // free the booked tables
			ShopTableDAO.getInstance().freeBookedTables(tables, dbSession);
		}
	}

	public List<BookingInfo> getTodaysBooking() {
		return getTodaysBooking(null, null);
	}

	/**
	 * From-date bounds run from 00:00:00.000 to 23:59:59 today. The name matches anywhere and the
	 * mobile number only as a prefix. As in getAllBookingInfoByDate, a search that matches no
	 * customer returns no bookings.
	 */
	public List<BookingInfo> getTodaysBooking(String status, String searchString) {
		try (Session session = createNewSession()) {

			Calendar currentDay = Calendar.getInstance();
			// Non-lenient calendars throw on out-of-range fields instead of rolling them over; the
			// values set below are all in range.
			currentDay.setLenient(false);
			currentDay.setTime(new Date());
			currentDay.set(Calendar.HOUR_OF_DAY, 0);
			currentDay.set(Calendar.MINUTE, 0);
			currentDay.set(Calendar.SECOND, 0);
			currentDay.set(Calendar.MILLISECOND, 0);

			Calendar currentDayLastTime = Calendar.getInstance();
			currentDayLastTime.setLenient(false);
			currentDayLastTime.setTime(new Date());
			currentDayLastTime.set(Calendar.HOUR_OF_DAY, 23);
			currentDayLastTime.set(Calendar.MINUTE, 59);
			// Milliseconds are not reset here, so the upper bound carries the current clock's
			// milliseconds.
			currentDayLastTime.set(Calendar.SECOND, 59);

			List<String> idList = null;

			// The customer search runs only for a non-empty string and projects just customer ids
			// for the booking filter below.
			if (StringUtils.isNotEmpty(searchString)) {
				final Criteria customerCtr = session.createCriteria(Customer.class);
				addDeletedFilter(customerCtr);
				Criterion nameCrt = Restrictions.ilike(Customer.PROP_NAME, searchString, MatchMode.ANYWHERE);
				Criterion mobileCrt = Restrictions.ilike(Customer.PROP_MOBILE_NO, searchString, MatchMode.START);
				customerCtr.add(Restrictions.or(nameCrt, mobileCrt));
				customerCtr.setProjection(Projections.property(Customer.PROP_ID));
				idList = customerCtr.list();

				if (idList == null || idList.isEmpty()) {
					return new ArrayList<>();
				}
			}

			Criteria criteria = session.createCriteria(BookingInfo.class);
			addDeletedFilter(criteria);
			// A null status means any status; otherwise the status must match exactly. Both
			// branches use the same date bounds.
			if (status == null) {
				criteria.add(Restrictions.ge(BookingInfo.PROP_FROM_DATE, currentDay.getTime()))
						.add(Restrictions.le(BookingInfo.PROP_FROM_DATE, currentDayLastTime.getTime()));
			}
			else {
				criteria.add(Restrictions.ge(BookingInfo.PROP_FROM_DATE, currentDay.getTime()))
						.add(Restrictions.le(BookingInfo.PROP_FROM_DATE, currentDayLastTime.getTime()))
						.add(Restrictions.eq(BookingInfo.PROP_STATUS, status));
			}
			// Reached with ids only after a search that found customers, so bookings are limited
			// to those customers.
			if (idList != null && !idList.isEmpty()) {
				criteria.add(Restrictions.in(BookingInfo.PROP_CUSTOMER_ID, idList));
			}
			return criteria.list();
		} catch (Exception e) {
			PosLog.error(getClass(), e);
			return null;
		}
	}

	/**
	 * The range is exclusive at both ends, so a booking ending exactly at fromDate or starting exactly
	 * at toDate does not count. A table held by several bookings appears once per booking.
	 */
	public List<ShopTable> getAllBookedTablesByDate(Date fromDate, Date toDate) {
		try (Session session = createNewSession()) {
			Criteria criteria = session.createCriteria(BookingInfo.class);
			addDeletedFilter(criteria);

			// open bookings overlapping the given range
			criteria.add(Restrictions.and(Restrictions.gt(BookingInfo.PROP_TO_DATE, fromDate), Restrictions.lt(BookingInfo.PROP_FROM_DATE, toDate)))
					.add(Restrictions.eq(BookingInfo.PROP_STATUS, "open"));

			// Only the status string decides openness here; the closed flag is not checked.
			// Overlap example for 18:00–20:00: a booking 17:30–18:30 is included, one 17:00–18:00
			// is not.
			List<BookingInfo> results = criteria.list();
			List<ShopTable> bookedTables = new ArrayList<>();
			for (BookingInfo bookingInfo : results) {

				List<ShopTable> tables = bookingInfo.getTables();
				if (tables == null)
					continue;

				bookedTables.addAll(tables);
			}

			return bookedTables;

		} catch (Exception e) {
			PosLog.error(getClass(), e);
			return null;
		}
	}

	public List<BookingInfo> getAllBookingInfoByDate(Date fromDate, Date toDate) {
		return getAllBookingInfoByDate(fromDate, toDate, null, null);
	}

	/**
	 * The from date must fall in [fromDate, toDate). A search that matches no customer returns an empty
	 * list at once.
	 */
	public List<BookingInfo> getAllBookingInfoByDate(Date fromDate, Date toDate, String status, String searchString) {

		try (Session session = createNewSession()) {

			List<String> idList = null;
			if (StringUtils.isNotEmpty(searchString)) {
				final Criteria customerCtr = session.createCriteria(Customer.class);
				addDeletedFilter(customerCtr);
				Criterion nameCrt = Restrictions.ilike(Customer.PROP_NAME, searchString, MatchMode.ANYWHERE);
				Criterion mobileCrt = Restrictions.ilike(Customer.PROP_MOBILE_NO, searchString, MatchMode.START);
				customerCtr.add(Restrictions.or(nameCrt, mobileCrt));
				customerCtr.setProjection(Projections.property(Customer.PROP_ID));
				idList = customerCtr.list();

				if (idList == null || idList.isEmpty()) {
					return new ArrayList<>();
				}
			}

			Criteria criteria = session.createCriteria(BookingInfo.class);
			addDeletedFilter(criteria);
			// For a single day, pass that day's midnight and the next midnight: a booking starting
			// exactly at the next midnight falls outside.
			if (status == null) {
				criteria.add(Restrictions.ge(BookingInfo.PROP_FROM_DATE, fromDate))
						.add(Restrictions.lt(BookingInfo.PROP_FROM_DATE, toDate));
			}
			else {
				criteria.add(Restrictions.ge(BookingInfo.PROP_FROM_DATE, fromDate))
						.add(Restrictions.lt(BookingInfo.PROP_FROM_DATE, toDate))
						.add(Restrictions.eq(BookingInfo.PROP_STATUS, status));
			}
			// With idList present, only bookings of the matched customers remain.
			if (idList != null && !idList.isEmpty()) {
				criteria.add(Restrictions.in(BookingInfo.PROP_CUSTOMER_ID, idList));
			}

			return criteria.list();

		} catch (Exception e) {
			PosLog.error(getClass(), e);
			return null;
		}
	}

	/**
	 * Bookings not yet closed are kept and make the result false; closed ones have their tables
	 * cleared and reset, then are deleted, all in one transaction. Returns true when every booking
	 * was closed, including when there are none; any error rolls back every deletion and returns
	 * false.
	 */
	public boolean deleteAllReservations() {
		Transaction tx = null;
		Session session = null;

		try {
			session = createNewSession();
			tx = session.beginTransaction();

			boolean allDeleted = true;

			// Bookings are loaded through BookingInfoDAO rather than this session; only the writes
			// below use the transaction.
			List<BookingInfo> results = BookingInfoDAO.getInstance().findAll();
			if (results != null && !results.isEmpty()) {
				for (BookingInfo bookingInfo : results) {
					if (!bookingInfo.isClosed()) {
						allDeleted = false;
						continue;
					}

					// Tables are found by the booking's row id, the same value stored as the
					// table's current booking id.
					List<ShopTable> tables = ShopTableDAO.getInstance().findByBookingInfo(bookingInfo.getId());
					if (tables != null && !tables.isEmpty()) {
						for (ShopTable shopTable : tables) {
							shopTable.setCurrentBookingId(null);
							shopTable.setCustomerName(null);
							shopTable.removeProperty("RES_NO");
							// Each table is assumed to have a status record; a null here throws
							// and rolls back the whole run.
							ShopTableStatus shopTableStatus = shopTable.getShopTableStatus();
							shopTableStatus.setTableStatus(TableStatus.Available);
							ShopTableStatusDAO.getInstance().update(shopTableStatus, session);
							ShopTableDAO.getInstance().update(shopTable, session);
						}
					}

					// Deleted only after its tables are reset, within the same transaction.
					BookingInfoDAO.getInstance().delete(bookingInfo, session);
				}
			}

			tx.commit();
			return allDeleted;

		} catch (Exception ex) {
			// Rollback undoes every table reset and deletion made so far in this run.
			if (tx != null) {
				tx.rollback();
			}

			PosLog.error(FloorplanDAO.class, ex.getMessage(), ex);
			return false;
		} finally {
			closeSession(session);
		}
	}

}

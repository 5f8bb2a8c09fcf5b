/* Stand-in for the host POS program's BookingInfoDAO (not the real host code). */
package com.telvelix.model.dao;

import com.telvelix.model.BookingInfo;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class BookingInfoDAO extends BaseDAO<BookingInfo> {

	private static BookingInfoDAO instance;

	public BookingInfoDAO() {
		super(BookingInfo.class);
	}

	public static BookingInfoDAO getInstance() {
		if (instance == null) {
			instance = new BookingInfoDAO();
		}
		return instance;
	}

	public BookingInfo findById(String id) {
		return get(id);
	}

	@Override
	protected void addOrder(Criteria criteria) {
		criteria.addOrder(Order.asc(BookingInfo.PROP_FROM_DATE));
	}

	/**
	 * Bookings not deleted that overlap the range: they end after from and start before to.
	 */
	public List<BookingInfo> getAllBookingInfoByDate(Date from, Date to) {
		try (Session session = createNewSession()) {
			Criteria criteria = createCriteria(session);
			addDeletedFilter(criteria);
			criteria.add(Restrictions.gt(BookingInfo.PROP_TO_DATE, from)).add(Restrictions.lt(BookingInfo.PROP_FROM_DATE, to));
			addOrder(criteria);
			return criteria.list();
		}
	}
}

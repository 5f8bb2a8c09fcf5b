/* Stand-in for the host POS program's ReservationShiftDAO (not the real host code). */
package com.telvelix.model.dao;

import com.telvelix.model.ReservationShift;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;

public class ReservationShiftDAO extends BaseDAO<ReservationShift> {

	private static ReservationShiftDAO instance;

	public ReservationShiftDAO() {
		super(ReservationShift.class);
	}

	public static ReservationShiftDAO getInstance() {
		if (instance == null) {
			instance = new ReservationShiftDAO();
		}
		return instance;
	}

	@Override
	protected void addOrder(Criteria criteria) {
		criteria.addOrder(Order.asc("name")); //$NON-NLS-1$
	}

	/**
	 * A shift here belongs to no parent, so it is simply deleted.
	 */
	public void releaseParentAndDelete(ReservationShift shift) {
		delete(shift);
	}
}

/* Stand-in for the host POS program's database start (not the real host code). */
package com.telvelix.model.dao;

import com.telvelix.model.OrderType;
import com.telvelix.model.Store;
import com.telvelix.model.StoredCronJob;
import com.telvelix.model.User;
import com.telvelix.model.UserPermission;

import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Opens the embedded database (schema from the mappings) and writes the rows a new host has.
 */
public class DatabaseSetup {

	private static final String RESERVATION_JOB_ID = "reservation-status-update"; //$NON-NLS-1$
	private static final String CRON_MINUTES_PROPERTY = "floorplan.cron.minutes"; //$NON-NLS-1$
	private static final int DEFAULT_CRON_MINUTES = 5;

	public static void open() {
		GenericDAO.getSessionFactory();
	}

	/**
	 * On an empty database: one Store, a user with all permissions and the order types DINE IN
	 * and BAR TAB. The reservation job's row is written when absent, with its frequency in
	 * minutes from the system property floorplan.cron.minutes (default 5); a set property also
	 * changes a stored row.
	 */
	public static void seed() {
		GenericDAO.getInstance().inSession(session -> {
			if (((Number) session.createCriteria(Store.class).setProjection(Projections.rowCount()).uniqueResult()).longValue() == 0) {
				session.save(new Store("Restaurant")); //$NON-NLS-1$
				User user = new User("Administrator"); //$NON-NLS-1$
				UserPermission.all().forEach(user::addPermission);
				session.save(user);
				session.save(new OrderType("DINE IN", true, false, true)); //$NON-NLS-1$
				session.save(new OrderType("BAR TAB", false, true, false)); //$NON-NLS-1$
			}
			String minutes = System.getProperty(CRON_MINUTES_PROPERTY);
			StoredCronJob job = (StoredCronJob) session.createCriteria(StoredCronJob.class).add(Restrictions.eq("jobId", RESERVATION_JOB_ID)).uniqueResult(); //$NON-NLS-1$
			if (job == null) {
				session.save(new StoredCronJob(RESERVATION_JOB_ID, "Reservation status update", minutes == null ? DEFAULT_CRON_MINUTES : Integer.valueOf(minutes))); //$NON-NLS-1$
			}
			else if (minutes != null) {
				job.setFrequency(Integer.valueOf(minutes));
			}
		});
	}
}

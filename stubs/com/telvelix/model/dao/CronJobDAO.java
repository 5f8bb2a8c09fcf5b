/* Stand-in for the host POS program's CronJobDAO (not the real host code). */
package com.telvelix.model.dao;

import com.telvelix.model.StoredCronJob;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class CronJobDAO extends BaseDAO<StoredCronJob> {

	private static CronJobDAO instance;

	public CronJobDAO() {
		super(StoredCronJob.class);
	}

	public static CronJobDAO getInstance() {
		if (instance == null) {
			instance = new CronJobDAO();
		}
		return instance;
	}

	public StoredCronJob findByJobId(String jobId) {
		try (Session session = createNewSession()) {
			return (StoredCronJob) createCriteria(session).add(Restrictions.eq("jobId", jobId)).uniqueResult(); //$NON-NLS-1$
		}
	}
}

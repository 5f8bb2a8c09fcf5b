/* Stand-in for the host POS program's CronJobPlugin (not the real host code). */
package com.telvelix.extension.cronjob;

import com.telvelix.PosException;
import com.telvelix.model.CronJob;
import com.telvelix.model.dao.CronJobDAO;

import javax.swing.JPanel;

/**
 * A plug-in that hands the host a scheduled job, described by its stored CronJob row.
 */
public abstract class CronJobPlugin {

	private CronJob cronJob;

	public abstract String getId();

	public abstract String getProductName();

	public abstract CronJob convertToActualCronJob();

	public abstract JPanel getConfigurationPane() throws Exception;

	public abstract void updatePropertiesFromConfigurationPane();

	public abstract void validateRequireFields() throws PosException;

	/**
	 * This plug-in's stored row (the row whose job id is the plug-in's id), read once.
	 */
	public CronJob getCronJob() {
		if (cronJob == null) {
			cronJob = CronJobDAO.getInstance().findByJobId(getId());
		}
		return cronJob;
	}
}

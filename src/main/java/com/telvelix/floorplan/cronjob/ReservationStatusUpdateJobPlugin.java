/*
 * Describes the reservation status update job to the plugin framework under the id
 * reservation-status-update. It has no configuration pane, properties or required fields. The
 * scheduler's stored generic CronJob record is turned into a runnable ReservationStatusUpdateJob
 * by convertToActualCronJob.
 */
package com.telvelix.floorplan.cronjob;

import com.telvelix.PosException;
import com.telvelix.extension.cronjob.CronJobPlugin;
import com.telvelix.floorplan.Messages;
import com.telvelix.model.CronJob;

import javax.swing.JPanel;

import net.xeoh.plugins.base.annotations.PluginImplementation;

@PluginImplementation
public class ReservationStatusUpdateJobPlugin extends CronJobPlugin {

	@Override
	public String getProductName() {
		return Messages.getString("ReservationStatusUpdateJobPlugin.0"); //$NON-NLS-1$
	}

	@Override
	public String getId() {
		return "reservation-status-update"; //$NON-NLS-1$
	}

	public void initializeConfigurationPaneByProperties() {
	}

	@Override
	public void updatePropertiesFromConfigurationPane() {
	}

	@Override
	public String toString() {
		return getProductName();
	}

	@Override
	public CronJob convertToActualCronJob() {
		// Each persisted field of the stored record is copied onto a fresh job, including id,
		// version and active flag, so the runnable job stands for the same record; any CronJob
		// field not set here keeps the new object's default.
		ReservationStatusUpdateJob job = new ReservationStatusUpdateJob();
		job.setExecutionTime(getCronJob().getExecutionTime());
		job.setFrequency(getCronJob().getFrequency());
		job.setId(getCronJob().getId());
		job.setJobId(getCronJob().getJobId());
		job.setJobName(getCronJob().getJobName());
		job.setLastSyncTime(getCronJob().getLastSyncTime());
		job.setLastUpdateTime(getCronJob().getLastUpdateTime());
		job.setProperties(getCronJob().getProperties());
		job.setVersion(getCronJob().getVersion());
		job.setActive(getCronJob().isActive());
		return job;
	}

	@Override
	public JPanel getConfigurationPane() throws Exception {
		// Null stands for "no settings pane"; the empty update and validate methods match this, as
		// the job has nothing to configure.
		return null;
	}

	@Override
	public void validateRequireFields() throws PosException {
	}
}

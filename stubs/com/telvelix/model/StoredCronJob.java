/* Stand-in for the host POS program's stored cron job row (not the real host code). */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.quartz.JobExecutionContext;

/**
 * The stored row of a CronJob; the host schedules the plug-in's own subclass built from it, never
 * the row itself, so running the row does nothing.
 */
@Entity
@Table(name = "CRON_JOB")
public class StoredCronJob extends CronJob {

	public StoredCronJob() {
	}

	public StoredCronJob(String jobId, String jobName, Integer frequency) {
		setJobId(jobId);
		setJobName(jobName);
		setFrequency(frequency);
		setActive(true);
	}

	@Override
	public void execute(JobExecutionContext context) {
	}
}

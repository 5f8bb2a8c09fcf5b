/* Stand-in for the host POS program's CronJob (not the real host code). */
package com.telvelix.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.quartz.Job;

/**
 * A scheduled job: the fields of its stored row (StoredCronJob) and, in a plug-in's subclass,
 * the Quartz work. The frequency is in minutes.
 */
@MappedSuperclass
public abstract class CronJob extends BaseEntity implements Job {

	@Version
	private Long version;

	private String jobId;

	private String jobName;

	private Integer frequency;

	private Date executionTime;

	private Date lastSyncTime;

	private Date lastUpdateTime;

	private boolean active;

	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@CollectionTable(name = "CRON_JOB_PROPERTIES", joinColumns = @JoinColumn(name = "JOB_ID"))
	@MapKeyColumn(name = "PROP_KEY")
	@Column(name = "PROP_VALUE", length = 2000)
	private Map<String, String> properties = new HashMap<>();

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public Integer getFrequency() {
		return frequency;
	}

	public void setFrequency(Integer frequency) {
		this.frequency = frequency;
	}

	public Date getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(Date executionTime) {
		this.executionTime = executionTime;
	}

	public Date getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(Date lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	@Override
	public String toString() {
		return jobName;
	}
}

/* Stand-in for the host POS program's ReservationShift (not the real host code). */
package com.telvelix.model;

import java.text.DateFormatSymbols;
import java.util.Date;

import javax.persistence.Entity;

/**
 * A time span of reservations, on one day of the week (a Calendar day number) or on every day
 * when none is set.
 */
@Entity
public class ReservationShift extends BaseEntity {

	private String name;

	private String description;

	private Integer dayOfWeek;

	private Date startTime;

	private Date endTime;

	private boolean enable = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(Integer dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getDayOfWeekAsString() {
		return dayOfWeek == null ? "Every day" : new DateFormatSymbols().getWeekdays()[dayOfWeek]; //$NON-NLS-1$
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	public String toString() {
		return name;
	}
}

/*
 * Run on a schedule, asking FloorplanDAO to mark tables booked for open reservations that are in
 * progress or start within 30 minutes, and publishing a "1" on the MQTT-COMMAND topic only when
 * some table was actually saved.
 */
package com.telvelix.floorplan.cronjob;

import com.telvelix.PosLog;
import com.telvelix.floorplan.dao.FloorplanDAO;
import com.telvelix.model.CronJob;
import com.orocube.rest.service.mqtt.OroMqttClient;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ReservationStatusUpdateJob extends CronJob {

	@Override
	public void execute(JobExecutionContext ctx) throws JobExecutionException {

		PosLog.info(getClass(), "Initializing... Reservation status update job...");
		try {
			PosLog.info(getClass(), "Executing... Reservation status update job...");

			final boolean tablesUpdated = FloorplanDAO.getInstance().updateBookingStatus();

			if (tablesUpdated) {
				OroMqttClient.getInstance().publishOnThread("MQTT-COMMAND", "1");
			}

		}
		catch (Exception e) {

			// Every failure is logged and swallowed here, including the exception
			// updateBookingStatus rethrows after its rollback, so Quartz never receives a
			// JobExecutionException from this job and the next run proceeds as usual.
			PosLog.error(getClass(), "Runtime error... Reservation status update job...", e);
		}

	}

}

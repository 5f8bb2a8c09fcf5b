/* Stand-in for the maker's OroMqttClient (not the real code): in-process, no broker. */
package com.orocube.rest.service.mqtt;

import com.telvelix.model.util.DataProvider;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Delivers what is published to the listeners of this program: on the command topic, payload
 * "1" asks to refresh bookings and "2" to refresh tables.
 */
public class OroMqttClient {

	private static final String COMMAND_TOPIC = "MQTT-COMMAND"; //$NON-NLS-1$
	private static final String REFRESH_BOOKING = "1"; //$NON-NLS-1$
	private static final String REFRESH_TABLES = "2"; //$NON-NLS-1$

	private static final OroMqttClient instance = new OroMqttClient();

	private final List<OroMqttDataListener> listeners = new CopyOnWriteArrayList<>();

	public static OroMqttClient getInstance() {
		return instance;
	}

	public void addDataListener(OroMqttDataListener listener) {
		listeners.add(listener);
	}

	public void publishOnThread(String topic, String payload) {
		MqttMessage message = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
		new Thread(() -> deliver(topic, message), "mqtt-publish").start(); //$NON-NLS-1$
	}

	private void deliver(String topic, MqttMessage message) {
		if (!COMMAND_TOPIC.equals(topic)) {
			return;
		}
		String command = new String(message.getPayload(), StandardCharsets.UTF_8);
		for (OroMqttDataListener listener : listeners) {
			if (REFRESH_BOOKING.equals(command)) {
				listener.refreshBookingRequestReceived(topic, message);
			}
			else if (REFRESH_TABLES.equals(command)) {
				listener.refreshTablesRequestReceived(topic, message);
			}
		}
	}

	/**
	 * Data of the given type changed: cached data is reloaded and its listeners told.
	 */
	public void notifyDataUpdated(Class<?> type) {
		DataProvider.get().refreshCache();
	}
}

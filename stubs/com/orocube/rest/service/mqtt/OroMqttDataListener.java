/* Stand-in for the maker's OroMqttDataListener (not the real code). */
package com.orocube.rest.service.mqtt;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface OroMqttDataListener {

	void refreshBookingRequestReceived(String topic, MqttMessage message);

	void refreshTablesRequestReceived(String topic, MqttMessage message);
}

/*
 * Builds the Paho callback that ConnHandler installs on its client, turning the client's notices
 * into events of this block. Paho calls these methods on its own thread, so each one only logs and
 * sends an event.
 */
package com.mellebex.library.mqtt.createcallback;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import com.mellebex.library.mqtt.MQTTConfigParam;
import com.mellebex.library.mqtt.MQTTMessage;

import no.ntnu.item.arctis.runtime.Block;

public class CreateCallback extends Block {

	/**
	 * The client's callback: CONN_LOST when the connection is lost, MSG_ARRIVED with each message
	 * that arrives.
	 */
	public MqttCallback create(final MQTTConfigParam config) {
		return new MqttCallback() {
			@Override
			public void connectionLost(Throwable cause) {
				logger.warn("{} lost its connection to {}: {}", config.clientId, config.broker, cause.toString());
				sendToBlock("CONN_LOST");
			}

			@Override
			public void messageArrived(String topic, MqttMessage message) {
				// Decodes the payload as UTF-8, the same charset Publisher encodes with.
				MQTTMessage m = new MQTTMessage(topic, new String(message.getPayload(), StandardCharsets.UTF_8), message.getQos());
				logger.info("Arrived: {}", m);
				sendToBlock("MSG_ARRIVED", m);
			}

			// No event is sent for a completed delivery; Publisher sends PUB_OK itself once
			// publish returns.
			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
			}
		};
	}
}

/*
 * Publishes one MQTTMessage on the given client without holding up the caller.
 */
package com.mellebex.library.mqtt.publisher;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;

import com.mellebex.library.mqtt.MQTTMessage;

import no.ntnu.item.arctis.runtime.Block;

public class Publisher extends Block {

	public static class Parameters {
		public final MqttClient client;
		public final MQTTMessage msg;

		public Parameters(MqttClient client, MQTTMessage msg) {
			this.client = client;
			this.msg = msg;
		}
	}

	/**
	 * Publishes off the caller's thread: PUB_OK, or PUB_ERROR with the message.
	 */
	public void publish(final Parameters p) {
		runAsync(() -> {
			try {
				// The payload goes out as UTF-8 bytes with the message's QoS and the retained flag
				// off.
				p.client.publish(p.msg.topic, p.msg.payload.getBytes(StandardCharsets.UTF_8), p.msg.qos, false);
				logger.info("Published: {}", p.msg);
				sendToBlock("PUB_OK");
			} catch (MqttException e) {
				logger.warn("Cannot publish {}: {}", p.msg, e.toString());
				// The failed message is sent back with PUB_ERROR, because this block keeps no
				// reference to p.
				sendToBlock("PUB_ERROR", p.msg);
			}
		});
	}
}

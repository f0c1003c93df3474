/*
 * A mutable carrier passed between the MQTT blocks. Its fields are public, so Component appends to
 * payload, and PublishPolicy compares created with freshness.
 */
package com.mellebex.library.mqtt;

/**
 * A message to publish, or one that arrived.
 */
public class MQTTMessage {
	public String topic;
	public String payload;
	public int qos;
	// when it was made, in milliseconds since the epoch, for the freshness rule
	public long created = System.currentTimeMillis();

	public MQTTMessage(String topic, String payload, int qos) {
		this.topic = topic;
		this.payload = payload;
		this.qos = qos;
	}

	@Override
	public String toString() {
		return topic + " \"" + payload + "\" QoS " + qos;
	}
}

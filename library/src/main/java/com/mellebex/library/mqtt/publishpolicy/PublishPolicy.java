/*
 * Answers the state machine's questions about the message in msg. isConnected, discardDueToQos and
 * discardDueToFreshness are the tests, while buffer, getNext and toWait only log the step taken.
 * addClient pairs the message with the client for Publisher. msg and p must both be set before any
 * call.
 */
package com.mellebex.library.mqtt.publishpolicy;

import org.eclipse.paho.client.mqttv3.MqttClient;

import com.mellebex.library.mqtt.MQTTMessage;
import com.mellebex.library.mqtt.publisher.Publisher;

import no.ntnu.item.arctis.runtime.Block;

/**
 * Decides what becomes of msg: published, kept to wait for the connection, or dropped.
 */
public class PublishPolicy extends Block {

	public static class Parameters {
		public final MqttClient client;
		// a message older than this many milliseconds is dropped
		public final long freshness;

		public Parameters(MqttClient client, long freshness) {
			this.client = client;
			this.freshness = freshness;
		}
	}

	public Parameters p;
	public MQTTMessage msg;

	public boolean isConnected() {
		// Reads the client's current state on each call rather than a stored flag.
		return p.client.isConnected();
	}

	public void buffer() {
		logger.debug("Buffered: {}", msg);
	}

	/**
	 * Asked while not connected: a QoS 0 message is dropped, others wait.
	 */
	public boolean discardDueToQos() {
		if (msg.qos == 0) {
			logger.info("Dropped, QoS 0 while not connected: {}", msg);
			return true;
		}
		return false;
	}

	public boolean discardDueToFreshness() {
		// Example: with freshness 5000, a message made 6000 ms ago gives 6000 > 5000 and is
		// dropped. A message exactly 5000 ms old is kept.
		if (System.currentTimeMillis() - msg.created > p.freshness) {
			logger.info("Dropped, older than {} ms: {}", p.freshness, msg);
			return true;
		}
		return false;
	}

	public void getNext() {
		logger.debug("On to the next message after {}", msg);
	}

	public void toWait() {
		logger.debug("Waits for the connection: {}", msg);
	}

	public Publisher.Parameters addClient() {
		// Publisher gets the same client held in p, so p.client must be the connected one.
		return new Publisher.Parameters(p.client, msg);
	}
}

/*
 * Subscribes a client to one topic on the block's background worker and records the parameters in
 * running, so stop can unsubscribe later. running is volatile because the worker writes it while
 * stop reads it from the caller's thread.
 */
package com.mellebex.library.mqtt.subscriber;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;

import no.ntnu.item.arctis.runtime.Block;

public class Subscriber extends Block {

	public static class Parameters {
		public final MqttClient client;
		public final String topic;
		// milliseconds before a failed subscribe is tried again
		public final int duration;

		public Parameters(MqttClient client, String topic, int duration) {
			this.client = client;
			this.topic = topic;
			this.duration = duration;
		}
	}

	private volatile Parameters running;

	/**
	 * Subscribes off the caller's thread: SUBS_OK or SUBS_ERROR.
	 */
	public void subscribe(final Parameters p) {
		runAsync(() -> {
			try {
				p.client.subscribe(p.topic);
				// Set only after subscribe succeeds, so a failed subscribe leaves nothing for stop
				// to undo.
				running = p;
				logger.info("Subscribed to {}", p.topic);
				sendToBlock("SUBS_OK");
			} catch (MqttException e) {
				logger.warn("Cannot subscribe to {}: {}", p.topic, e.toString());
				sendToBlock("SUBS_ERROR");
			}
		});
	}

	/**
	 * Ends the running subscription, before any later subscribe; nothing when none runs.
	 */
	public void stop() {
		final Parameters p = running;
		// Cleared at once, before the unsubscribe runs, so a second stop finds nothing to undo.
		running = null;
		if (p != null) {
			runAsync(() -> {
				try {
					p.client.unsubscribe(p.topic);
				} catch (MqttException e) {
					// A failed unsubscribe is only logged at debug level, and no event is sent.
					logger.debug("Unsubscribing from {}: {}", p.topic, e.toString());
				}
			});
		}
	}
}

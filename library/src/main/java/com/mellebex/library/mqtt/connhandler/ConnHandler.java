/*
 * Owns one Paho MqttClient and connects it on the block's background worker, reporting the outcome
 * as events. connect builds the client on first use, with the callback from the parameters and
 * memory persistence, and then connects. reconnect reuses that client, so connect must have run
 * first. p must be set before either call, and getWaitingDuration gives the pause the state
 * machine waits between tries.
 */
package com.mellebex.library.mqtt.connhandler;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import no.ntnu.item.arctis.runtime.Block;

/**
 * Connects the client off the caller's thread. Trying again is the state machine's work, after
 * getWaitingDuration.
 */
public class ConnHandler extends Block {

	public static class Parameters {
		public final String broker;
		public final String clientId;
		public final MqttCallback callback;
		public final int waitingDuration;

		public Parameters(String broker, String clientId, MqttCallback callback, int waitingDuration) {
			this.broker = broker;
			this.clientId = clientId;
			this.callback = callback;
			this.waitingDuration = waitingDuration;
		}
	}

	public Parameters p;
	private MqttClient client;

	/**
	 * Sends INIT_OK with the connected MqttClient, or INIT_FAILED.
	 */
	public void connect() {
		runAsync(() -> {
			try {
				if (client == null) {
					// The client is built once and kept, so a retry after INIT_FAILED reuses the
					// same client and callback instead of making another.
					client = new MqttClient(p.broker, p.clientId, new MemoryPersistence());
					client.setCallback(p.callback);
				}
				// Default options are used on every try. Paho's MqttClient.connect blocks until it
				// succeeds or fails, so it runs off the caller's thread.
				client.connect(new MqttConnectOptions());
				logger.info("{} connected to {}", p.clientId, p.broker);
				sendToBlock("INIT_OK", client);
			} catch (MqttException e) {
				logger.warn("{} cannot connect to {}: {}", p.clientId, p.broker, e.toString());
				sendToBlock("INIT_FAILED");
			}
		});
	}

	/**
	 * Connects the same client again: RECONN_OK or RECONN_FAILED.
	 */
	public void reconnect() {
		runAsync(() -> {
			try {
				client.connect(new MqttConnectOptions());
				logger.info("{} connected again to {}", p.clientId, p.broker);
				sendToBlock("RECONN_OK");
			} catch (MqttException e) {
				logger.warn("{} cannot connect again to {}: {}", p.clientId, p.broker, e.toString());
				sendToBlock("RECONN_FAILED");
			}
		});
	}

	public int getWaitingDuration() {
		return p.waitingDuration;
	}
}

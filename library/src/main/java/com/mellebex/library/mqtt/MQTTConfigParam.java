/*
 * An unchangeable pair built by RobustMQTT; CreateCallback uses it in its log lines.
 */
package com.mellebex.library.mqtt;

/**
 * The broker and the client id of a connection.
 */
public class MQTTConfigParam {
	public final String broker;
	public final String clientId;

	public MQTTConfigParam(String broker, String clientId) {
		this.broker = broker;
		this.clientId = clientId;
	}
}

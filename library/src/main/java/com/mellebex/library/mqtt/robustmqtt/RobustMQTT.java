/*
 * Splits one Parameters record into the parameter objects of the connect, publish and subscribe
 * blocks. getConfig and startConn need only p. getPublishParam and getSubscribeParam also read
 * client, which stays null until it is set from INIT_OK, and they pass null on before then.
 */
package com.mellebex.library.mqtt.robustmqtt;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;

import com.mellebex.library.mqtt.MQTTConfigParam;
import com.mellebex.library.mqtt.connhandler.ConnHandler;
import com.mellebex.library.mqtt.publishpolicy.PublishPolicy;
import com.mellebex.library.mqtt.subscriber.Subscriber;

import no.ntnu.item.arctis.runtime.Block;

/**
 * Hands the settings of one MQTT connection to the blocks that connect, publish and subscribe.
 */
public class RobustMQTT extends Block {

	public static class Parameters {
		// broker URL, such as tcp://localhost:1883
		public String broker;
		public String clientId;
		// the topic to subscribe to; null or empty for none
		public String topic;
		// milliseconds before another connect
		public int connectWait;
		// milliseconds before another subscribe
		public int subscribeWait;
		// a message older than this many milliseconds is dropped
		public long freshness;
	}

	public Parameters p;
	// the connected client, set from INIT_OK
	public MqttClient client;

	public MQTTConfigParam getConfig() {
		return new MQTTConfigParam(p.broker, p.clientId);
	}

	public ConnHandler.Parameters startConn(MqttCallback callback) {
		// connectWait becomes ConnHandler's waitingDuration, the pause between connect tries.
		return new ConnHandler.Parameters(p.broker, p.clientId, callback, p.connectWait);
	}

	public PublishPolicy.Parameters getPublishParam() {
		return new PublishPolicy.Parameters(client, p.freshness);
	}

	public Subscriber.Parameters getSubscribeParam() {
		// subscribeWait becomes Subscriber's duration. A null or empty topic is passed on as it
		// is, and SubscribeHandler's containTopic then returns false.
		return new Subscriber.Parameters(client, p.topic, p.subscribeWait);
	}
}

/*
 * Supplies the sensor unit's settings to the other blocks and logs each passage and the message
 * made for it. The settings file is read once from the classpath when the object is built, and a
 * system property of the same key takes precedence over the file. logNewEvent must run before
 * logNewMessage, because the count it stores in lastCount is what the message gets.
 */
package snes.v1.sensorunit.component;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.mellebex.library.mqtt.MQTTMessage;
import com.mellebex.library.mqtt.robustmqtt.RobustMQTT;

import no.ntnu.item.arctis.runtime.Block;

/**
 * The system block of the sensor unit: its settings, from sensorunit.properties and system
 * properties, and the log of its events and messages.
 */
public class Component extends Block {
	private final Properties settings = new Properties();
	private int events;
	private int lastCount;

	public Component() {
		try (InputStream in = Component.class.getResourceAsStream("/sensorunit.properties")) {
			settings.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read sensorunit.properties", e);
		}
	}

	private String setting(String key) {
		// The system property takes precedence, and trim removes spaces around file values. A key
		// found in neither place gives null, and trim then throws NullPointerException.
		return System.getProperty(key, settings.getProperty(key)).trim();
	}

	private int number(String key) {
		// A value that is not a plain integer, such as 1.5, throws NumberFormatException.
		return Integer.parseInt(setting(key));
	}

	/**
	 * The P1 header numbers of the In and the Out PIR pin.
	 */
	public int[] initSensor() {
		return new int[] { number("pin.in"), number("pin.out") };
	}

	public RobustMQTT.Parameters initParams() {
		RobustMQTT.Parameters p = new RobustMQTT.Parameters();
		p.broker = setting("mqtt.broker");
		p.clientId = "sensorunit-" + setting("unit.id");
		p.topic = setting("mqtt.subscribe");
		p.connectWait = number("mqtt.connectWait");
		p.subscribeWait = number("mqtt.subscribeWait");
		p.freshness = number("mqtt.freshness");
		return p;
	}

	/**
	 * The unit's number and the QoS of its messages.
	 */
	public int[] initController() {
		return new int[] { number("unit.id"), number("mqtt.qos") };
	}

	/**
	 * Logs a passage, +1 in or -1 out, and returns its event id: 1, 2, 3, ...
	 */
	public int logNewEvent(int peopleTracked) {
		events++;
		lastCount = peopleTracked;
		// A positive count is logged as in; any other count is logged as out.
		logger.info("Event {}: {}", events, peopleTracked > 0 ? "+1, in" : "-1, out");
		return events;
	}

	/**
	 * Adds the count of the event just logged to its message, and logs it.
	 */
	public MQTTMessage logNewMessage(MQTTMessage m) {
		// The %+d format always writes the sign, so lastCount 1 appends " count=+1" and -1 appends
		// " count=-1". The message is changed in place and returned.
		m.payload += " count=" + String.format("%+d", lastCount);
		logger.info("Message {}", m);
		return m;
	}
}

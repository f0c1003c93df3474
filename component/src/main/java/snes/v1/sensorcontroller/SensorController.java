/*
 * Turns an event id into the MQTT message a sensor unit publishes; setParams must run first,
 * because createMessage reads unit and qos.
 */
package snes.v1.sensorcontroller;

import com.mellebex.library.mqtt.MQTTMessage;

import no.ntnu.item.arctis.runtime.Block;

/**
 * Makes the message of an event on the unit's topic.
 */
public class SensorController extends Block {
	private int unit;
	private int qos;

	/**
	 * The unit's number and the QoS of its messages.
	 */
	public void setParams(int[] params) {
		unit = params[0];
		qos = params[1];
	}

	public MQTTMessage createMessage(int eventId) {
		// Example: unit 1, event 4 and QoS 1 give topic snes/sensorunit/1 and payload "unit=1
		// event=4".
		return new MQTTMessage("snes/sensorunit/" + unit, "unit=" + unit + " event=" + eventId, qos);
	}
}

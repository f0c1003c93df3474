/*
 * Logs messages that a full buffer refused; it keeps none of them, so they are lost.
 */
package com.mellebex.library.mqtt.publishhandler;

import com.mellebex.library.mqtt.MQTTMessage;

import no.ntnu.item.arctis.runtime.Block;

public class PublishHandler extends Block {

	/**
	 * A message that the full buffer could not take.
	 */
	public void overflow(MQTTMessage m) {
		logger.warn("Dropped, the buffer is full: {}", m);
	}
}

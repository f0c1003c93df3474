/*
 * Lets the state machine ask whether p has a topic to subscribe to.
 */
package com.mellebex.library.mqtt.subscribehandler;

import com.mellebex.library.mqtt.subscriber.Subscriber;

import no.ntnu.item.arctis.runtime.Block;

public class SubscribeHandler extends Block {
	public Subscriber.Parameters p;

	public boolean containTopic() {
		// Both null and empty count as no topic, but a topic of spaces counts as one.
		return p.topic != null && !p.topic.isEmpty();
	}

	/**
	 * Milliseconds before a failed subscribe is tried again.
	 */
	public int getDuration() {
		return p.duration;
	}
}

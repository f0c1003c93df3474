/*
 * Has no behaviour of its own; duration stays 0 until the state machine sets it.
 */
package com.mellebex.library.timers.timer2;

import no.ntnu.item.arctis.runtime.Block;

/**
 * Holds the duration, in milliseconds, that the state machine sets and starts its timer with.
 */
public class Timer2 extends Block {
	public int duration;
}

/*
 * Builds a ComponentSM bound to a new Scheduler and hands it to that scheduler's start.
 */
package snes.v1.sensorunit.component;

import no.ntnu.item.arctis.runtime.Scheduler;

/**
 * Starts the sensor unit.
 */
public class SensorUnit {
	public static void main(String[] args) {
		Scheduler scheduler = new Scheduler();
		scheduler.start(new ComponentSM(scheduler));
	}
}

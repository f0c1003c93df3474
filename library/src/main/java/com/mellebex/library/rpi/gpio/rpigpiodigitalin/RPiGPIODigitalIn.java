/*
 * Opens one Raspberry Pi header pin as a Pi4J digital input and forwards each level change as an
 * event. initP1 must succeed before setupListener, which uses the pin that initP1 provisioned.
 */
package com.mellebex.library.rpi.gpio.rpigpiodigitalin;

import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioPinDigitalInput;
import com.pi4j.io.gpio.RaspiPin;
import com.pi4j.io.gpio.event.GpioPinListenerDigital;

import no.ntnu.item.arctis.runtime.Block;

/**
 * A digital input on the Raspberry Pi's P1 header: SIGNALHIGH and SIGNALLOW as its level changes.
 */
public class RPiGPIODigitalIn extends Block {

	// The GPIO number, as Pi4J counts them, of each P1 header pin; -1 for a pin that is no GPIO.
	private static final int[] P1 = { -1, -1, -1, 8, -1, 9, -1, 7, 15, -1, 16, 0, 1, 2, -1, 3, 4, -1, 5, 12,
			-1, 13, 6, 14, 10, -1, 11, 30, 31, 21, -1, 22, 26, 23, -1, 24, 27, 25, 28, -1, 29 };

	public String errString;
	private GpioPinDigitalInput pin;

	/**
	 * Opens the P1 header pin as a digital input; false, with the reason in errString, when it is no
	 * GPIO pin or cannot be opened.
	 */
	public boolean initP1(int p1Pin) {
		// The range test runs first, so P1[p1Pin] is read only for 0 to P1.length - 1; a -1 entry
		// then rejects the pin.
		if (p1Pin < 0 || p1Pin >= P1.length || P1[p1Pin] < 0) {
			errString = "P1 pin " + p1Pin + " is no GPIO pin";
			logger.error(errString);
			return false;
		}
		try {
			// The pin is named P1-n after its header number, and SimulatedSensors finds pins by
			// that name.
			pin = GpioFactory.getInstance().provisionDigitalInputPin(RaspiPin.getPinByAddress(P1[p1Pin]), "P1-" + p1Pin);
			return true;
		} catch (RuntimeException | LinkageError e) {
			errString = "P1 pin " + p1Pin + " cannot be opened: " + (e.getCause() != null ? e.getCause() : e);
			logger.error(errString);
			return false;
		}
	}

	public void setupListener() {
		// Each level change sends one event. Calling setupListener twice adds a second listener,
		// so every change then sends two events.
		pin.addListener((GpioPinListenerDigital) event -> sendToBlock(event.getState().isHigh() ? "SIGNALHIGH" : "SIGNALLOW"));
	}
}

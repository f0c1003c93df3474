// Stand-in for the Raspberry Pi's GPIO and its two PIR sensors: installs Pi4J's
// SimulatedGpioProvider, starts the sensor unit through its real start class, and turns lines typed
// on standard input ("in high", "out low", ...) into level changes of the In and Out pins.
package snes.v1.simulated;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioPin;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.SimulatedGpioProvider;

import snes.v1.sensorunit.component.Component;
import snes.v1.sensorunit.component.SensorUnit;

public class SimulatedSensors {
	private static final SimulatedGpioProvider gpio = new SimulatedGpioProvider();
	// the P1 numbers of the In and the Out pin, from the unit's settings
	private static final int[] pins = new Component().initSensor();

	public static void install() {
		GpioFactory.setDefaultProvider(gpio);
	}

	public static void main(String[] args) throws IOException {
		install();
		SensorUnit.main(args);
		String usage = "Type a sensor and a level: in high, out high, in low or out low";
		System.out.println(usage);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			try {
				type(line);
			} catch (RuntimeException e) {
				System.out.println(usage);
			}
		}
	}

	/**
	 * Sets the level of the In or Out pin, as the unit's settings number them: "in high", "out low".
	 */
	public static void type(String line) {
		String[] words = line.trim().toUpperCase().split("\\s+");
		String name = "P1-" + pins[Arrays.asList("IN", "OUT").indexOf(words[0])];
		PinState level = PinState.valueOf(words[1]);
		for (GpioPin pin : GpioFactory.getInstance().getProvisionedPins()) {
			if (pin.getName().equals(name)) {
				gpio.setState(pin.getPin(), level);
			}
		}
	}
}

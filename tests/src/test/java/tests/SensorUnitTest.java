/*
 * Starts the whole sensor unit, ComponentSM on its own Scheduler, against simulated PIR pins and
 * an embedded Broker. The test checks what reaches the broker. settings points the unit at the
 * broker through system properties before start creates the state machine. walk types sensor edges
 * with short pauses, and await reads the published passages in order. After each test, stop ends
 * the scheduler, frees every GPIO pin and stops the broker, so the next test can provision the
 * same pins again.
 */
package tests;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.mellebex.library.rpi.gpio.rpigpiodigitalin.RPiGPIODigitalIn;
import com.pi4j.io.gpio.GpioController;
import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioPin;

import no.ntnu.item.arctis.runtime.Scheduler;
import snes.v1.sensorunit.component.ComponentSM;
import snes.v1.simulated.SimulatedSensors;

/**
 * The unit as its start class joins it, with simulated PIR pins and an embedded broker.
 */
public class SensorUnitTest {
	/**
	 * "in" going high before "out" and both then going low is one passage that counts +1. OUT is
	 * the mirror image and counts -1.
	 */
	static final String[] IN = { "in high", "out high", "in low", "out low" };
	static final String[] OUT = { "out high", "in high", "out low", "in low" };
	/**
	 * event counts the passages published so far, starting at 1. count is the direction of the
	 * passage.
	 */
	static final String PUBLISH = "PUBLISH snes/sensorunit/1 unit=1 event=";
	Broker broker;
	/**
	 * JUnit builds a new instance for each test, so every test gets a new Scheduler.
	 */
	Scheduler unit = new Scheduler();

	@Before
	public void settings() throws Exception {
		// The broker is created here so its URL can be set before the unit starts, but each test
		// decides when to start it.
		SimulatedSensors.install();
		broker = new Broker();
		System.setProperty("mqtt.broker", broker.url);
		// connectWait is set to 200 ms, so the unit retries its broker connection often enough to
		// catch a late broker start within the await limit.
		System.setProperty("mqtt.connectWait", "200");
		System.setProperty("mqtt.subscribe", "snes/commands");
	}

	@After
	public void stop() {
		unit.stop();
		GpioController gpio = GpioFactory.getInstance();
		gpio.unprovisionPin(gpio.getProvisionedPins().toArray(new GpioPin[0]));
		broker.stop();
		System.clearProperty("pin.in");
	}

	void start() {
		unit.start(new ComponentSM(unit));
	}

	/** The unit subscribes once it is connected and ready to publish. */
	void connected() throws InterruptedException {
		assertEquals("SUBSCRIBE snes/commands", broker.await("SUBSCRIBE"));
	}

	static void walk(String... lines) throws InterruptedException {
		for (String line : lines) {
			// The 100 ms pause before each line keeps every edge a separate event for the unit.
			Thread.sleep(100);
			SimulatedSensors.type(line);
		}
	}

	@Test
	public void passagesArePublishedByDirection() throws Exception {
		broker.start();
		start();
		connected();
		walk(IN);
		assertEquals(PUBLISH + "1 count=+1", broker.await("PUBLISH"));
		walk(OUT);
		assertEquals(PUBLISH + "2 count=-1", broker.await("PUBLISH"));
		// "in" rising and falling before "out" rises is no passage and is not published, so the
		// next passage below gets event 3.
		walk("in high", "in low", "out high", "out low");
		walk(IN);
		assertEquals(PUBLISH + "3 count=+1", broker.await("PUBLISH"));
	}

	@Test
	public void connectsOnceTheBrokerIsUp() throws Exception {
		start();
		// The unit runs for 500 ms with no broker, and must still connect and subscribe once the
		// broker comes up.
		Thread.sleep(500);
		broker.start();
		connected();
		walk(IN);
		assertEquals(PUBLISH + "1 count=+1", broker.await("PUBLISH"));
	}

	@Test
	public void reconnectsSubscribesAgainAndPublishesKeptMessagesInOrder() throws Exception {
		broker.start();
		start();
		connected();
		broker.stop();
		// Both passages happen while the broker is down, and after reconnecting they come out in
		// the order they were walked, as events 1 and 2.
		walk(IN);
		walk(OUT);
		broker.start();
		connected();
		assertEquals(PUBLISH + "1 count=+1", broker.await("PUBLISH"));
		assertEquals(PUBLISH + "2 count=-1", broker.await("PUBLISH"));
	}

	@Test
	public void unitRunsOnWhenAPinCannotBeOpened() throws Exception {
		// With pin.in set to 1, the unit still connects as sensorunit-1, so a pin that cannot be
		// opened does not stop it.
		System.setProperty("pin.in", "1");
		broker.start();
		start();
		broker.await("CONNECT sensorunit-1");
		RPiGPIODigitalIn pin = new RPiGPIODigitalIn();
		assertFalse(pin.initP1(1));
		// initP1 returns false and leaves its reason in errString: P1 pin 1 is refused as no GPIO
		// pin, and pin 13 as one that cannot be opened.
		assertEquals("P1 pin 1 is no GPIO pin", pin.errString);
		assertFalse(pin.initP1(13));
		assertTrue(pin.errString.startsWith("P1 pin 13 cannot be opened"));
	}
}

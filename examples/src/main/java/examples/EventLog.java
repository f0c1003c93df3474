/*
 * Takes the place of the state machine that blocks report to, so the examples can call blocks
 * directly. add gives a block an id in this machine's session, fire takes each event as it is
 * delivered, and next and poll let the example wait for events. Events are kept in arrival order
 * in a list guarded by this object's monitor, and fire wakes any waiting caller with notifyAll.
 */
package examples;

import java.util.ArrayList;
import java.util.List;

import no.ntnu.item.arctis.runtime.Block;
import no.ntnu.item.arctis.runtime.IStateMachine;
import no.ntnu.item.arctis.runtime.Scheduler;

/**
 * A small state machine in place of a generated one: the blocks it adds send their events to it,
 * and it prints each event and keeps it until it is asked for.
 */
public class EventLog extends IStateMachine {
	private final List<Object[]> events = new ArrayList<Object[]>();

	public EventLog() {
		super(new Scheduler());
		scheduler.start(this);
	}

	public <B extends Block> B add(B block) {
		// fire strips this id from the event name again, so it only labels the events.
		block.setBlockID("b" + block.hashCode(), sessionID);
		return block;
	}

	/**
	 * Takes the first kept event named signal and returns its data; waits 10 s at most for one.
	 */
	public synchronized Object next(String signal) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Events already kept are scanned before the first wait. wait can return early, so left is
		// recomputed from the fixed end time after each wake.
		for (long left = 10000; left > 0; left = end - System.currentTimeMillis()) {
			for (Object[] e : events) {
				if (e[0].equals(signal)) {
					events.remove(e);
					return e[1];
				}
			}
			wait(left);
		}
		throw new IllegalStateException("No " + signal + " came");
	}

	/**
	 * Takes the first kept event and returns its name; null when none comes within ms.
	 */
	public synchronized Object poll(long ms) throws InterruptedException {
		if (events.isEmpty()) {
			// Waits only once, so a wake with no event returns null even before ms has passed.
			wait(ms);
		}
		return events.isEmpty() ? null : events.remove(0)[0];
	}

	public int fireInitial() {
		return 1;
	}

	public int fireTimer(String timerID) {
		return 2;
	}

	public int fire(Object sender, Object receiverID, String signalID, Object data) {
		// Example: SERVICE_REGISTERED_b123 becomes SERVICE_REGISTERED. A signal with no underscore
		// makes lastIndexOf return -1, and substring then throws.
		String signal = signalID.substring(0, signalID.lastIndexOf('_'));
		System.out.println("event " + signal + (data == null ? "" : ": " + data));
		synchronized (this) {
			events.add(new Object[] { signal, data });
			notifyAll();
		}
		return 1;
	}

	public String getPartName() {
		return "EventLog";
	}
}

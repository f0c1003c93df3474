package examples;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import no.ntnu.item.arctis.runtime.Block;
import no.ntnu.item.arctis.runtime.IStateMachine;
import no.ntnu.item.arctis.runtime.Scheduler;

/**
 * A small state machine in place of a generated one: the blocks it adds send their events to it,
 * and it prints each event and keeps it until it is asked for.
 */
public class EventLog extends IStateMachine {
	private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

	public EventLog() {
		super(new Scheduler());
		scheduler.start(this);
	}

	public <B extends Block> B add(B block) {
		block.setBlockID("b" + block.hashCode(), sessionID);
		return block;
	}

	/**
	 * Returns the data of the next event, which must be signal; waits 10 s at most for it.
	 */
	public Object next(String signal) throws InterruptedException {
		Object[] e = events.poll(10, TimeUnit.SECONDS);
		if (e == null || !e[0].equals(signal)) {
			throw new IllegalStateException("Expected " + signal + ", got " + (e == null ? "nothing" : e[0]));
		}
		return e[1];
	}

	/**
	 * The name of the next event within ms, or null.
	 */
	public Object poll(long ms) throws InterruptedException {
		Object[] e = events.poll(ms, TimeUnit.MILLISECONDS);
		return e == null ? null : e[0];
	}

	public int fireInitial() {
		return 1;
	}

	public int fireTimer(String timerID) {
		return 2;
	}

	public int fire(Object sender, Object receiverID, String signalID, Object data) {
		String signal = signalID.substring(0, signalID.lastIndexOf('_'));
		System.out.println("event " + signal + (data == null ? "" : ": " + data));
		events.add(new Object[] { signal, data });
		return 1;
	}

	public String getPartName() {
		return "EventLog";
	}
}

// Stand-in for the block runtime's Scheduler, written from its callers in this project: one
// thread runs every step of its state machines (initial, event, timer, break) to its end before
// the next one.
package no.ntnu.item.arctis.runtime;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Scheduler {

	private static final Logger logger = LoggerFactory.getLogger(Scheduler.class);
	private static final Map<String, IStateMachine> sessions = new ConcurrentHashMap<String, IStateMachine>();

	/** One queued step; signalID is set for events only. */
	private static class Step {
		final String sessionID;
		final String signalID;
		final Runnable run;

		Step(String sessionID, String signalID, Runnable run) {
			this.sessionID = sessionID;
			this.signalID = signalID;
			this.run = run;
		}
	}

	private final LinkedBlockingDeque<Step> steps = new LinkedBlockingDeque<Step>();
	private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "scheduler-timers");
		t.setDaemon(true);
		return t;
	});
	private final Thread thread = new Thread(this::loop, "scheduler");
	private volatile boolean running = true;

	/**
	 * Gives the state machine a session and runs its fireInitial as the first step.
	 */
	public void start(IStateMachine sm) {
		sm.sessionID = UUID.randomUUID().toString();
		sessions.put(sm.sessionID, sm);
		steps.add(new Step(sm.sessionID, null, sm::fireInitial));
		if (!thread.isAlive()) {
			thread.start();
		}
	}

	/**
	 * Ends the thread after the running step; queued steps and timers are dropped.
	 */
	public void stop() {
		running = false;
		timers.shutdownNow();
		thread.interrupt();
		sessions.values().removeIf(sm -> sm.scheduler == this);
	}

	private void loop() {
		while (running) {
			try {
				steps.take().run.run();
			} catch (InterruptedException e) {
				return;
			} catch (RuntimeException e) {
				logger.error("A step failed", e);
			}
		}
	}

	static void queue(String sessionID, String signalID, Object sender, Object data) {
		IStateMachine sm = sessionID == null ? null : sessions.get(sessionID);
		if (sm == null) {
			logger.warn("No state machine for {}: dropped", signalID);
			return;
		}
		sm.scheduler.steps.add(new Step(sessionID, signalID, () -> {
			if (sm.fire(sender, null, signalID, data) != 1) {
				logger.debug("{} not taken by its state machine", signalID);
			}
		}));
	}

	public void startOrRestartTimer(IStateMachine.Timer t) {
		startOrRestartTimer(t, t.ms);
	}

	public void startOrRestartTimer(IStateMachine.Timer t, int ms) {
		stopTimer(t);
		ScheduledFuture<?>[] future = new ScheduledFuture<?>[1];
		Step fired = new Step(t.stateMachine.sessionID, null, () -> {
			// A timer stopped or restarted after it fired does not fire this time.
			if (t.running == future[0]) {
				t.running = null;
				t.stateMachine.fireTimer(t.id);
			}
		});
		future[0] = timers.schedule(() -> steps.add(fired), ms, TimeUnit.MILLISECONDS);
		t.running = future[0];
	}

	public void stopTimer(IStateMachine.Timer t) {
		ScheduledFuture<?> f = t.running;
		t.running = null;
		if (f != null) {
			f.cancel(false);
		}
	}

	public void startBreak(IStateMachine.Break b) {
		steps.add(new Step(b.stateMachine.sessionID, null, () -> b.stateMachine.fireTimer(b.id)));
	}

	/**
	 * Drops the queued events of that signal.
	 */
	public void flushEventQueue(String sessionID, String signalID) {
		steps.removeIf(s -> signalID.equals(s.signalID) && sessionID.equals(s.sessionID));
	}
}

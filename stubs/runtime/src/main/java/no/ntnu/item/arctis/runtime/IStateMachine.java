// Stand-in for the block runtime's IStateMachine, written from its callers in this project: the
// base of a generated state machine, with the timers and breaks it starts through its Scheduler.
package no.ntnu.item.arctis.runtime;

import java.util.concurrent.ScheduledFuture;

public abstract class IStateMachine {

	public Scheduler scheduler;
	public String sessionID;

	public IStateMachine(Scheduler s) {
		this.scheduler = s;
	}

	public abstract int fireInitial();

	public abstract int fireTimer(String timerID);

	public abstract int fire(Object sender, Object receiverID, String signalID, Object data);

	public abstract String getPartName();

	/**
	 * Fires fireTimer(id) on its state machine once its duration has passed.
	 */
	public static class Timer {
		final String id;
		final IStateMachine stateMachine;
		final int ms;
		volatile ScheduledFuture<?> running;

		public Timer(int ms, String id, IStateMachine stateMachine) {
			this.ms = ms;
			this.id = id;
			this.stateMachine = stateMachine;
		}

		public Timer(String id, IStateMachine stateMachine) {
			this(0, id, stateMachine);
		}
	}

	/**
	 * Fires fireTimer(id) on its state machine as a later step of the scheduler.
	 */
	public static class Break {
		final String id;
		final IStateMachine stateMachine;

		public Break(String id, IStateMachine stateMachine) {
			this.id = id;
			this.stateMachine = stateMachine;
		}
	}
}

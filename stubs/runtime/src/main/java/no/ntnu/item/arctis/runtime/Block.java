// Stand-in for the block runtime's Block, written from its callers in this project: a block's
// logger, its id in a state machine's session, the properties shared by the running program, and
// the events it sends to its state machine through the Scheduler.
package no.ntnu.item.arctis.runtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Block {

	private static final Map<String, Object> properties = new ConcurrentHashMap<String, Object>();

	protected final Logger logger = LoggerFactory.getLogger(getClass());
	private String blockID;
	private String sessionID;
	// One thread at a time runs this block's work, in the order it was handed in.
	private final ExecutorService async = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), r -> {
				Thread t = new Thread(r, "block-async");
				t.setDaemon(true);
				return t;
			});

	public void setBlockID(String blockID, String sessionID) {
		this.blockID = blockID;
		this.sessionID = sessionID;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * A null value takes the property away.
	 */
	public void setProperty(String key, Object value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	public void sendToBlock(String signal) {
		sendToBlock(signal, null);
	}

	/**
	 * Queues the event signal_blockID for the state machine of this block's session.
	 */
	public void sendToBlock(String signal, Object data) {
		Scheduler.queue(sessionID, signal + "_" + blockID, this, data);
	}

	public void runAsync(Runnable r) {
		async.execute(r);
	}
}

/*
 * Runs two buffering blocks on their own, registered with an EventLog so their events have a state
 * machine to reach. The eager buffer is driven by hand through add, hasRoom and addToBuffer. The
 * persistent buffer gets a file, and its INIT and REMOVED events are awaited before the example
 * goes on.
 */
package examples;

import java.io.File;

import com.mellebex.library.buffering.buffereager.BufferEager;
import com.mellebex.library.buffering.persistentbuffer.PersistentBuffer;

/**
 * Fills and drains a BufferEager past its capacity, then keeps items in a PersistentBuffer file.
 */
public class BufferingExample {
	public static void main(String[] args) throws Exception {
		EventLog log = new EventLog();

		// Capacity 3: once three items are held, hasRoom refuses the rest and they are printed as
		// left out.
		BufferEager<String> buffer = log.add(new BufferEager<String>(false, 3, true));
		for (String item : new String[] { "a", "b", "a", "c", "d" }) {
			buffer.add = item;
			if (buffer.hasRoom()) {
				buffer.addToBuffer();
			} else {
				System.out.println("full: " + buffer.overflow + " left out");
			}
		}
		System.out.print("drained:");
		while (!buffer.isEmpty()) {
			buffer.getFromBuffer();
			System.out.print(" " + buffer.out);
		}
		System.out.println();

		String file = args.length > 0 ? args[0] : new File(System.getProperty("java.io.tmpdir"), "buffering-example.queue").getPath();
		PersistentBuffer<String> persistent = log.add(new PersistentBuffer<String>());
		persistent.init(file);
		log.next("INIT");
		int before = persistent.getCount();
		System.out.println(before + " items already in " + file);
		persistent.add("first " + System.currentTimeMillis());
		persistent.add("second " + System.currentTimeMillis());
		// Polls every 10 ms until both added items show in getCount. There is no timeout, so it
		// waits forever if they never appear.
		while (persistent.getCount() < before + 2) {
			Thread.sleep(10);
		}
		System.out.println("oldest: " + persistent.peek());
		persistent.remove();
		log.next("REMOVED");
		System.out.println(persistent.getCount() + " items stay for the next run");
		log.scheduler.stop();
	}
}

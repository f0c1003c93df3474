/*
 * Checks the buffering blocks by driving their fields and methods directly. An item is set in add
 * and then moved with addToBuffer, or taken out into out with getFromBuffer. The persistent buffer
 * is checked through the signals it reports to an EventLog. It keeps its items in a file across
 * instances, and it reports file errors as signals instead of throwing.
 */
package tests;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.mellebex.library.buffering.buffereager.BufferEager;
import com.mellebex.library.buffering.buffereagersimple.BufferEagerSimple;
import com.mellebex.library.buffering.bufferlazysimple.BufferLazySimple;
import com.mellebex.library.buffering.persistentbuffer.PersistentBuffer;

import examples.EventLog;

public class BufferingTest {

	@Test
	public void simpleBuffersAreFirstInFirstOutAndDropDuplicates() {
		// The constructor flag chooses duplicate handling: with false, the second "a" is dropped,
		// giving [a, b]; with true, it is kept, giving [a, b, a].
		BufferEagerSimple<String> eager = new BufferEagerSimple<String>(false);
		BufferLazySimple<String> lazy = new BufferLazySimple<String>(false);
		BufferEagerSimple<String> duplicates = new BufferEagerSimple<String>(true);
		for (String s : new String[] { "a", "b", "a" }) {
			// All three buffers get the same item before each addToBuffer, so their contents
			// differ only by their duplicate flag.
			eager.add = lazy.add = duplicates.add = s;
			eager.addToBuffer();
			lazy.addToBuffer();
			duplicates.addToBuffer();
		}
		assertEquals("[a, b]", eager.buffer.toString());
		assertEquals("[a, b]", lazy.buffer.toString());
		assertEquals("[a, b, a]", duplicates.buffer.toString());
		eager.getFromBuffer();
		lazy.getFromBuffer();
		assertEquals("a", eager.out);
		assertEquals("a", lazy.out);
		eager.getFromBuffer();
		assertTrue(eager.isEmpty());
	}

	@Test
	public void bufferEagerLeavesWhatDoesNotFitInOverflow() {
		// The buffer takes two items. Item 3 is left in overflow even though addToBuffer is not
		// called for it, which shows that hasRoom itself moves an item that doesn't fit into
		// overflow.
		BufferEager<Integer> b = new BufferEager<Integer>(true, 2, true);
		for (int i = 1; i <= 3; i++) {
			b.add = i;
			if (b.hasRoom()) {
				b.addToBuffer();
			}
		}
		assertEquals(Integer.valueOf(3), b.overflow);
		assertEquals("[1, 2]", b.buffer.toString());
		b.emptyBuffer();
		assertTrue(b.isEmpty());
		b.add = 4;
		// Once emptyBuffer has run, a new item fits again.
		assertTrue(b.hasRoom());
	}

	@Test
	public void persistentBufferKeepsItsItemsInItsFile() throws Exception {
		String file = new File(Files.createTempDirectory("pb").toFile(), "q").getPath();
		EventLog log = new EventLog();
		// Before init, getCount is -1, and that is how the buffer is told apart from an empty one
		// with a count of 0.
		PersistentBuffer<String> pb = log.add(new PersistentBuffer<String>());
		assertEquals(-1, pb.getCount());
		pb.init(file);
		// A successful init reports INIT with no data. The failing init below reports its error
		// text on the same signal.
		assertNull(log.next("INIT"));
		pb.add("x");
		pb.add("y");
		// add returns before the count goes up, so the loop polls until both items are counted
		// before peek is trusted.
		while (pb.getCount() < 2) {
			Thread.sleep(5);
		}
		assertEquals("x", pb.peek());
		pb.remove();
		// REMOVED carries the item that was taken off the head.
		assertEquals("x", log.next("REMOVED"));

		PersistentBuffer<String> again = log.add(new PersistentBuffer<String>());
		// A new instance on the same file finds only "y", so the earlier remove was written to the
		// file.
		again.init(file);
		log.next("INIT");
		assertEquals(1, again.getCount());
		assertEquals("y", again.peek());
		new File(file).delete();
		new File(file).getParentFile().delete();
		// With the file and its folder deleted, remove reports ERROR with text starting "Error
		// removing", and within 300 ms no further signal follows.
		again.remove();
		assertTrue(((String) log.next("ERROR")).startsWith("Error removing"));
		assertNull(log.poll(300));

		PersistentBuffer<String> bad = log.add(new PersistentBuffer<String>());
		// The path lies under the deleted file, so the file cannot be created, the error comes on
		// INIT, and the count stays -1.
		bad.init(file + "/no/such/dir");
		assertTrue(((String) log.next("INIT")).startsWith("Error creating file"));
		assertEquals(-1, bad.getCount());
	}
}

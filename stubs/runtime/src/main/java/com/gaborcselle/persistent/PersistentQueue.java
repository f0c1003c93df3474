// Stand-in for the PersistentQueue library, which no registry serves, written from its caller
// PersistentBuffer: a first-in first-out queue whose items are kept in the named file and are there
// again when the same file is opened anew.
package com.gaborcselle.persistent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;

public class PersistentQueue<E extends Serializable> {

	private final File file;
	private LinkedList<E> items = new LinkedList<E>();

	@SuppressWarnings("unchecked")
	public PersistentQueue(String fileName) throws IOException {
		file = new File(fileName);
		if (file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				items = (LinkedList<E>) in.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
		} else {
			write();
		}
	}

	public synchronized void add(E item) throws IOException {
		items.add(item);
		write();
	}

	/**
	 * Takes the oldest item away and returns it; null when the queue is empty.
	 */
	public synchronized E remove() throws IOException {
		E item = items.poll();
		write();
		return item;
	}

	public synchronized E peek() {
		return items.peek();
	}

	public synchronized int size() {
		return items.size();
	}

	private void write() throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(items);
		}
	}
}

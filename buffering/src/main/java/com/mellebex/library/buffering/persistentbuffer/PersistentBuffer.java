/*
 * Wraps a file-backed queue whose creation, additions and removals are each handed to runAsync,
 * with results and failures reported through sendToBlock under INIT, ERROR and REMOVED. init must
 * complete before the other calls: until the queue exists, getCount gives -1 and peek gives null,
 * while add and remove depend on it.
 */
package com.mellebex.library.buffering.persistentbuffer;

import com.gaborcselle.persistent.PersistentQueue;

import java.io.IOException;
import java.io.Serializable;
import java.util.UUID;

import no.ntnu.item.arctis.runtime.Block;

public class PersistentBuffer<Item extends Serializable> extends Block {
    private PersistentQueue<Item> pq;
    private String qName;

    public void init(String filename) {
        if (filename == null || filename.isEmpty()) {
            // Without a name, the first 20 characters of a random UUID name the file.
            filename = UUID.randomUUID().toString().substring(0, 20);
        }
        this.qName = filename;
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    pq = new PersistentQueue<Item>(qName);
                    logger.info("Data for persistent buffer is stored in " + qName);
                    sendToBlock("INIT");
                } catch (IOException e) {
                    final String msg = "Error creating file for persistent buffer " + qName + ": " + e;
                    // A failure reuses the INIT signal but adds the message, so receivers tell the
                    // two cases apart by whether a message is present.
                    sendToBlock("INIT", msg);
                }
            }
        };
        this.runAsync(r);
    }

    public int getCount() {
        // -1 marks a queue not yet created, as distinct from an empty one.
        return (pq != null) ? pq.size() : -1;
    }

    public void add(final Item i) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    pq.add(i);
                    logger.debug("added to" + qName);
                } catch (IOException e) {
                    final String msg = "Error adding element to" + qName + ": " + e;
                    sendToBlock("ERROR", msg);
                }
            }
        };
        this.runAsync(r);
    }

    public Item peek() {
        logger.debug("peeking in " + qName);
        if (pq != null) {
            return pq.peek();
        } else {
            return null;
        }
    }

    public void remove() {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                Item i = null;
                try {
                    i = pq.remove();
                    logger.debug("removed from " + qName);
                } catch (IOException e) {
                    final String msg = "Error removing element from " + qName + ": " + e;
                    sendToBlock("ERROR", msg);
                    // Returning here keeps REMOVED from being sent with a null item after a failed
                    // removal.
                    return;
                }
                sendToBlock("REMOVED", i);
            }
        };
        this.runAsync(r);
    }
}

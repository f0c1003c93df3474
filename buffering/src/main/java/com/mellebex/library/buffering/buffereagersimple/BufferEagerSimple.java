/*
 * Holds items in a list in first-in, first-out order, and callers set add before addToBuffer and
 * read out after getFromBuffer.
 */
package com.mellebex.library.buffering.buffereagersimple;

import java.util.ArrayList;
import java.util.List;

import no.ntnu.item.arctis.runtime.Block;

public class BufferEagerSimple<Item> extends Block {
    public List<Item> buffer = new ArrayList<Item>();
    public Item add;
    public Item out;
    public final boolean allowDuplicates;

    public boolean isEmpty() {
        return buffer.isEmpty();
    }

    public void addToBuffer() {
        // When duplicates are not allowed, an item equal by equals to one already held is silently
        // dropped.
        if (! allowDuplicates && buffer.contains(add)) {
            // ignore
        } else {
            buffer.add(add);
        }
    }

    public void getFromBuffer() {
        // Removing index 0 from an empty list throws, so isEmpty must be false first.
        this.out = buffer.remove(0);
    }

    public BufferEagerSimple(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }
}

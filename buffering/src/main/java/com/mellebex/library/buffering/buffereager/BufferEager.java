/*
 * Adds a capacity check to BufferEagerSimple. Callers put the candidate in add, call hasRoom, and
 * call addToBuffer only when it returns true. When it returns false, the candidate stays in
 * overflow for the caller to handle.
 */
package com.mellebex.library.buffering.buffereager;

import com.mellebex.library.buffering.buffereagersimple.BufferEagerSimple;

/**
 * BufferEagerSimple with a capacity: hasRoom tells whether add still fits.
 */
public class BufferEager<Item> extends BufferEagerSimple<Item> {
    public Item overflow;
    private final int capacity;

    /**
     * Nothing tells what the third argument means, so it is taken and not used.
     */
    public BufferEager(boolean allowDuplicates, int capacity, boolean unused) {
        super(allowDuplicates);
        this.capacity = capacity;
    }

    /**
     * When the buffer is full, add is left in overflow and false is returned.
     */
    public boolean hasRoom() {
        // With capacity 3 and three items held, 3 < 3 fails, so a fourth item is refused. A
        // capacity of 0 or less refuses every item.
        if (buffer.size() < capacity) {
            return true;
        }
        overflow = add;
        return false;
    }

    public void emptyBuffer() {
        buffer.clear();
    }
}

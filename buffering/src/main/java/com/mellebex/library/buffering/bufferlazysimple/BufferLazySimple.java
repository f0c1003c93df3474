/*
 * Buffers items in a list in arrival order: addToBuffer appends the value placed in add, and
 * getFromBuffer moves the oldest one into out.
 */
package com.mellebex.library.buffering.bufferlazysimple;

import java.util.ArrayList;
import java.util.List;

import no.ntnu.item.arctis.runtime.Block;

public class BufferLazySimple<Item> extends Block {
    public List<Item> buffer = new ArrayList<Item>();
    public Item add;
    public Item[] addAll;
    public Item out;
    public final boolean allowDuplicates;

    public boolean isEmpty() {
        return buffer.isEmpty();
    }

    public void addToBuffer() {
        // Duplicates are judged by equals, and a repeat is skipped unless duplicates are allowed.
        if (! allowDuplicates && buffer.contains(add)) {
            // ignore
        } else {
            buffer.add(add);
        }
    }

    public void getFromBuffer() {
        // An empty list throws here, so callers check isEmpty first.
        this.out = buffer.remove(0);
    }

    public BufferLazySimple(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }
}

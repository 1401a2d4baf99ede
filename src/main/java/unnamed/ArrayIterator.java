/*
 * Walks a map by index through MapCollections and reads its live size at each step, so entries
 * added or removed meanwhile change what comes next.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

// Iterates the keys (offset 0) or values (offset 1) in index order; remove() drops the current entry.
public final class ArrayIterator implements Iterator {
    public final MapCollections collections;
    public final int offset;
    public int index;
    /**
     * Allows one remove() per next(); a second remove() in a row throws IllegalStateException.
     */
    public boolean canRemove;

    public ArrayIterator(MapCollections collections, int offset) {
        this.collections = collections;
        this.offset = offset;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.collections.map.size;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        this.canRemove = true;
        return this.collections.colGetEntry(this.index++, this.offset);
    }

    @Override
    public void remove() {
        if (!this.canRemove) {
            throw new IllegalStateException();
        }
        this.canRemove = false;
        // The index steps back first because removeAt shifts later entries down one slot. Without
        // the step back, the entry moved into this slot would be skipped.
        this.collections.colRemoveAt(--this.index);
    }
}

/*
 * Yields each entry as a new immutable key and value pair read at its index. setValue on an entry
 * throws, and later changes to the map never reach it.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

// Iterates the entries of the map in index order.
public final class MapIterator implements Iterator<Map.Entry> {
    public final MapCollections collections;
    public int index;

    public MapIterator(MapCollections collections) {
        this.collections = collections;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.collections.map.size;
    }

    @Override
    public Map.Entry next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // remove() is not overridden, so the Iterator default throws
        // UnsupportedOperationException.
        int i = this.index++;
        return new AbstractMap.SimpleImmutableEntry(this.collections.colGetEntry(i, 0), this.collections.colGetEntry(i, 1));
    }
}

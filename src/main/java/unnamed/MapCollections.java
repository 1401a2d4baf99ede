/*
 * Adapts an ArrayMap to index-based reads and removals for the iterators and views built over it.
 * Every call goes straight to the map's arrays, so results follow its current size.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Set;

// Index-based access to the map that its MapCollectionViews and iterators share.
public final class MapCollections {
    public final ArrayMap map;

    public MapCollections(ArrayMap map) {
        this.map = map;
    }

    // offset 0 reads the key at index, 1 the value.
    public Object colGetEntry(int index, int offset) {
        return offset == 0 ? this.map.keys[index] : this.map.values[index];
    }

    public void colRemoveAt(int index) {
        this.map.removeAt(index);
    }

    // Fills array, or a new one of its type when it is too small, with the keys (0) or values (1).
    public Object[] toArrayHelper(int offset, Object[] array) {
        int n = this.map.size;
        if (array.length < n) {
            // A too-short array is replaced by one of the same component type and exact length n,
            // as Collection.toArray requires.
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), n);
        }
        for (int i = 0; i < n; i++) {
            array[i] = colGetEntry(i, offset);
        }
        // For example, size 3 in a length-5 array gives key0, key1, key2, null, and the old fifth
        // element. The null marks where the entries end.
        if (array.length > n) {
            array[n] = null;
        }
        return array;
    }

    public static boolean equalsSetHelper(Set set, Object other) {
        if (set == other) {
            return true;
        }
        if (!(other instanceof Set)) {
            return false;
        }
        Set s = (Set) other;
        // Equal sizes plus containment decide equality; since both are sets, duplicates cannot
        // distort the count.
        return set.size() == s.size() && s.containsAll(set);
    }
}

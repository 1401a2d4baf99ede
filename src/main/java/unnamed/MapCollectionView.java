/*
 * Presents the map held by MapCollections as a live Set: mode 0 gives an entry set, and any other
 * mode gives a key set. Reads go to collections.map for size and key lookups, and to
 * collections.colGetEntry(index, column) for the key (column 0) or the value (column 1) at an
 * index. Writes go back into the same map, so changes through the view show in the map and the
 * reverse. The entry mode supports bulk insertion, clear, lookups, hashing and iteration but
 * throws on add, removal and toArray; the key mode supports removal but throws on add and addAll.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

// Entry set view (mode 0) or key set view (any other mode) over the map held by MapCollections.
public final class MapCollectionView implements Set {
    /**
     * Zero selects entry behaviour; every switch sends any other value to its default branch,
     * which is key behaviour.
     */
    public final int mode;
    /**
     * Source of both the backing map and the index-based accessors; the view keeps no copy of its
     * own, so each call sees the map's current contents.
     */
    public final MapCollections collections;

    public MapCollectionView(MapCollections collections, int mode) {
        this.mode = mode;
        this.collections = collections;
    }

    @Override
    public final boolean add(Object object) {
        switch (this.mode) {
            case 0:
                Map.Entry entry = (Map.Entry) object;
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean addAll(Collection c) {
        switch (this.mode) {
            case 0:
                // Each element of c must be a Map.Entry, or the cast throws ClassCastException.
                // put overwrites an existing key without changing size, so the result is true only
                // if a new key was added. Example: with {a=1}, adding [a=2, b=3] takes size from 1
                // to 2 and returns true, while adding [a=5] alone returns false even though the
                // value changed.
                SimpleArrayMap baseMap = this.collections.map;
                int oldSize = baseMap.size;
                for (Map.Entry e : (Collection<Map.Entry>) c) {
                    baseMap.put(e.getKey(), e.getValue());
                }
                return oldSize != baseMap.size;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void clear() {
        switch (this.mode) {
            case 0:
                this.collections.map.clear();
                return;
            default:
                this.collections.map.clear();
                return;
        }
    }

    @Override
    public final boolean contains(Object o) {
        switch (this.mode) {
            case 0:
                if (!(o instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry entry = (Map.Entry) o;
                Object key = entry.getKey();
                int index = this.collections.map.indexOfKey(key);
                if (index < 0) {
                    return false;
                }
                // Column 1 is the value stored at the key's index. The identity check covers two
                // nulls and same objects; a null stored value then matches nothing else, and other
                // values fall back to equals.
                Object value = this.collections.colGetEntry(index, 1);
                Object v = entry.getValue();
                if (value == v) {
                    return true;
                }
                if (value == null) {
                    return false;
                }
                return value.equals(v);
            default:
                return this.collections.map.indexOfKey(o) >= 0;
        }
    }

    @Override
    public final boolean containsAll(Collection c) {
        switch (this.mode) {
            case 0:
                for (Object element : c) {
                    if (!contains(element)) {
                        return false;
                    }
                }
                return true;
            default:
                // Stops at the first key not in the map; an empty c returns true without touching
                // the map.
                SimpleArrayMap baseMap = this.collections.map;
                for (Object e : c) {
                    if (!baseMap.containsKey(e)) {
                        return false;
                    }
                }
                return true;
        }
    }

    @Override
    public final boolean equals(Object o) {
        switch (this.mode) {
            case 0:
                return MapCollections.equalsSetHelper(this, o);
            default:
                return MapCollections.equalsSetHelper(this, o);
        }
    }

    @Override
    public final int hashCode() {
        switch (this.mode) {
            case 0:
                // Sums key hash XOR value hash over all entries, following the Map.Entry hash
                // rule. Equal entry sets therefore hash alike whatever their order. Example: a
                // single entry whose key hashes to 6 and whose value hashes to 3 gives 6 ^ 3 = 5.
                SimpleArrayMap baseMap = this.collections.map;
                int result = 0;
                for (int i = baseMap.size - 1; i >= 0; i--) {
                    Object key = this.collections.colGetEntry(i, 0);
                    Object value = this.collections.colGetEntry(i, 1);
                    result += (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
                }
                return result;
            default:
                SimpleArrayMap baseMap2 = this.collections.map;
                int result2 = 0;
                // Key mode sums the key hashes alone, as the Set contract requires; a null key
                // adds 0.
                for (int i = baseMap2.size - 1; i >= 0; i--) {
                    Object key = this.collections.colGetEntry(i, 0);
                    result2 += key == null ? 0 : key.hashCode();
                }
                return result2;
        }
    }

    @Override
    public final boolean isEmpty() {
        switch (this.mode) {
            case 0:
                return this.collections.map.size == 0;
            default:
                return this.collections.map.size == 0;
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.mode) {
            case 0:
                return new MapIterator(this.collections);
            default:
                return new ArrayIterator(this.collections, 0);
        }
    }

    @Override
    public final boolean remove(Object o) {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                SimpleArrayMap baseMap = this.collections.map;
                // Removal goes by index through colRemoveAt, so the key's value leaves the map
                // with it; an absent key returns false and changes nothing.
                int index = baseMap.indexOfKey(o);
                if (index < 0) {
                    return false;
                }
                this.collections.colRemoveAt(index);
                return true;
        }
    }

    @Override
    public final boolean removeAll(Collection c) {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                SimpleArrayMap baseMap = this.collections.map;
                // The result comes from comparing sizes before and after, so elements of c that
                // are not keys leave the result false.
                int oldSize = baseMap.size;
                for (Object e : c) {
                    baseMap.remove(e);
                }
                return oldSize != baseMap.size;
        }
    }

    @Override
    public final boolean retainAll(Collection c) {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                ArrayMap arrayMap = this.collections.map;
                int oldSize = arrayMap.size;
                // Walks the map's own key set and removes through its iterator each key that c
                // does not contain; the result is true when at least one key was dropped.
                Iterator it = arrayMap.keySet().iterator();
                while (it.hasNext()) {
                    if (!c.contains(it.next())) {
                        it.remove();
                    }
                }
                return oldSize != arrayMap.size;
        }
    }

    @Override
    public final int size() {
        switch (this.mode) {
            case 0:
                return this.collections.map.size;
            default:
                return this.collections.map.size;
        }
    }

    @Override
    public final Object[] toArray() {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                // Copies keys in index order 0 to N-1 into a new array; an empty map gives a
                // zero-length array.
                int N = this.collections.map.size;
                Object[] copy = new Object[N];
                for (int i = 0; i < N; i++) {
                    copy[i] = this.collections.colGetEntry(i, 0);
                }
                return copy;
        }
    }

    @Override
    public final Object[] toArray(Object[] array) {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                // Column 0 asks the helper for keys, matching the no-argument toArray above.
                return this.collections.toArrayHelper(0, array);
        }
    }
}

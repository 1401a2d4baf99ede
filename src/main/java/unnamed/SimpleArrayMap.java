/*
 * Stores entries in parallel arrays, keys[i] paired with values[i], found by a linear
 * Objects.equals scan, so a lookup takes time in proportion to size. Both arrays start at length 4
 * and double together when full. Entries below size are packed with no gaps, and removeAt keeps
 * them packed by shifting.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

// A map kept in two arrays in insertion order; size is its number of entries. null is a key like any other.
public class SimpleArrayMap {
    public Object[] keys = new Object[4];
    public Object[] values = new Object[4];
    public int size;

    public int indexOfKey(Object key) {
        for (int i = 0; i < this.size; i++) {
            if (Objects.equals(this.keys[i], key)) {
                return i;
            }
        }
        // -1 marks a missing key, and containsKey and remove test for it.
        return -1;
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    // Replaces the value of a key already present, else appends the entry. Returns the old value.
    public Object put(Object key, Object value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            Object old = this.values[index];
            this.values[index] = value;
            return old;
        }
        // For example, the fifth put into length-4 arrays copies both to length 8 before writing
        // at index 4.
        if (this.size == this.keys.length) {
            this.keys = Arrays.copyOf(this.keys, this.size * 2);
            this.values = Arrays.copyOf(this.values, this.size * 2);
        }
        this.keys[this.size] = key;
        this.values[this.size] = value;
        this.size++;
        return null;
    }

    public Object remove(Object key) {
        int index = indexOfKey(key);
        // Returns null both for a missing key and for a key whose value was null.
        return index >= 0 ? removeAt(index) : null;
    }

    public Object removeAt(int index) {
        Object old = this.values[index];
        // Entries after index shift down one slot. For example, size 5 and index 1 move 3 entries.
        int moved = this.size - index - 1;
        System.arraycopy(this.keys, index + 1, this.keys, index, moved);
        System.arraycopy(this.values, index + 1, this.values, index, moved);
        this.size--;
        // The freed last slot is nulled so the arrays keep no second reference to the entry that
        // moved down.
        this.keys[this.size] = null;
        this.values[this.size] = null;
        return old;
    }
}

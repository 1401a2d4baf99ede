package unnamed;

import java.util.Arrays;
import java.util.Objects;

// A map kept in two arrays in insertion order; g is its number of entries. null is a key like any other.
public class SimpleArrayMap {
    public Object[] keys = new Object[4];
    public Object[] values = new Object[4];
    public int g;

    public int indexOfKey(Object key) {
        for (int i = 0; i < this.g; i++) {
            if (Objects.equals(this.keys[i], key)) {
                return i;
            }
        }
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
        if (this.g == this.keys.length) {
            this.keys = Arrays.copyOf(this.keys, this.g * 2);
            this.values = Arrays.copyOf(this.values, this.g * 2);
        }
        this.keys[this.g] = key;
        this.values[this.g] = value;
        this.g++;
        return null;
    }

    public Object remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    public Object removeAt(int index) {
        Object old = this.values[index];
        int moved = this.g - index - 1;
        System.arraycopy(this.keys, index + 1, this.keys, index, moved);
        System.arraycopy(this.values, index + 1, this.values, index, moved);
        this.g--;
        this.keys[this.g] = null;
        this.values[this.g] = null;
        return old;
    }
}

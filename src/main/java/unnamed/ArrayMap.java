/*
 * Adds clear() and set views to SimpleArrayMap. clear nulls only the used slots, so no stale
 * references stay behind, and it keeps the arrays at their current length.
 */
package unnamed;

import java.util.Arrays;
import java.util.Set;

// The SimpleArrayMap whose key set and entry set are MapCollectionViews over its MapCollections.
public class ArrayMap extends SimpleArrayMap {
    public final MapCollections collections = new MapCollections(this);

    public void clear() {
        Arrays.fill(this.keys, 0, this.size, null);
        Arrays.fill(this.values, 0, this.size, null);
        this.size = 0;
    }

    public Set keySet() {
        return new MapCollectionView(this.collections, 1);
    }

    public Set entrySet() {
        return new MapCollectionView(this.collections, 0);
    }
}

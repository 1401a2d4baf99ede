/*
 * Checks ArrayMap's keySet and entrySet views against a HashMap holding the same four entries,
 * including a null key and a null value. It covers size and membership, equality in both
 * directions and matching hash codes, array conversion, insertion-order iteration, removal that
 * writes through to the map, and which operations throw UnsupportedOperationException. The @Before
 * method refills both maps before each test, so no test sees another's changes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class MapCollectionViewTest {
    private ArrayMap map;
    /**
     * Reference map used to judge whether ArrayMap's views behave as the standard collections do.
     */
    private Map<Object, Object> same;

    @Before
    public void fill() {
        map = new ArrayMap();
        same = new HashMap<>();
        Object[][] entries = {{"a", 1}, {null, 2}, {"c", null}, {"d", 4}};
        for (Object[] e : entries) {
            map.put(e[0], e[1]);
            same.put(e[0], e[1]);
        }
    }

    @Test
    public void keySetAnswersAsASetWithTheSameKeys() {
        Set keys = map.keySet();
        assertEquals(4, keys.size());
        assertFalse(keys.isEmpty());
        assertTrue(keys.contains(null) && keys.contains("d") && !keys.contains("x"));
        assertTrue(keys.containsAll(List.of("a", "c")) && !keys.containsAll(List.of("a", "x")));
        // Equality is checked in both directions because Set.equals must agree whichever side is
        // the receiver.
        assertEquals(same.keySet(), keys);
        assertEquals(keys, same.keySet());
        assertEquals(same.keySet().hashCode(), keys.hashCode());
        // Set.of holds only three of the four keys (it cannot hold null), so the sizes differ and
        // the sets are not equal.
        assertNotEquals(keys, Set.of("a", "c", "d"));
        // Keys come back in insertion order: a, null, c, d.
        assertArrayEquals(new Object[]{"a", null, "c", "d"}, keys.toArray());
        String[] big = {"x", "x", "x", "x", "x", "x"};
        // Four keys fill the first four slots of the six-slot array; slot 4 is set to null to mark
        // the end, and slot 5 keeps its "x".
        assertArrayEquals(new String[]{"a", null, "c", "d", null, "x"}, keys.toArray(big));
        // A zero-length array is too small, so a new array of the same runtime type, String[], is
        // returned.
        assertEquals(String[].class, keys.toArray(new String[0]).getClass());
        List<Object> iterated = new java.util.ArrayList<>();
        keys.iterator().forEachRemaining(iterated::add);
        assertEquals(Arrays.asList("a", null, "c", "d"), iterated);
    }

    @Test
    public void keySetRemovalChangesTheMap() {
        Set keys = map.keySet();
        assertTrue(keys.remove(null));
        assertFalse(keys.remove("x"));
        assertFalse(map.containsKey(null));
        assertFalse(keys.removeAll(List.of("x", "y")));
        // The duplicate "a" removes only one key but still reports a change; 4 keys minus null
        // minus "a" leaves 2.
        assertTrue(keys.removeAll(List.of("a", "a")));
        assertEquals(2, map.size);
        // Both keys are still present, so nothing is removed and false is returned.
        assertFalse(keys.retainAll(List.of("c", "d")));
        assertTrue(keys.retainAll(List.of("d")));
        assertEquals(Set.of("d"), keys);
        Iterator it = keys.iterator();
        // Calling remove before next has no current element, so the Iterator contract requires
        // IllegalStateException.
        assertThrows(IllegalStateException.class, it::remove);
        it.next();
        it.remove();
        assertTrue(keys.isEmpty());
        map.put("e", 5);
        // Clearing through the entry set empties the map itself.
        map.entrySet().clear();
        assertEquals(0, map.size);
    }

    @Test
    public void entrySetAnswersAsASetOfTheSameEntries() {
        Set entries = map.entrySet();
        assertEquals(same.entrySet(), entries);
        assertEquals(entries, same.entrySet());
        assertEquals(same.entrySet().hashCode(), entries.hashCode());
        // Containment requires the value to match as well as the key, and a null value matches
        // null.
        assertTrue(entries.contains(new SimpleEntry<>("c", null)));
        assertFalse(entries.contains(new SimpleEntry<>("c", 3)));
        assertFalse(entries.contains(new SimpleEntry<>("a", 9)));
        assertFalse(entries.contains(new SimpleEntry<>("x", 1)));
        // An object that is not a Map.Entry gives false rather than an exception.
        assertFalse(entries.contains("a"));
        assertTrue(entries.containsAll(same.entrySet()));
        assertEquals(new SimpleEntry<>("a", 1), entries.iterator().next());

        // An existing key makes addAll return false, yet the next line shows that the value 7 was
        // stored.
        assertFalse(entries.addAll(List.of(new SimpleEntry<>("a", 7))));
        assertTrue(entries.contains(new SimpleEntry<>("a", 7)));
        assertTrue(entries.addAll(List.of(new SimpleEntry<>("z", 26))));
        assertEquals(5, entries.size());
        // The new key "z" is now visible through the key view as well.
        assertEquals(new HashSet<>(Arrays.asList("a", null, "c", "d", "z")), map.keySet());
    }

    @Test
    public void viewsRefuseWhatTheyDoNotSupport() {
        Set entries = map.entrySet();
        Set keys = map.keySet();
        assertThrows(UnsupportedOperationException.class, () -> keys.add("x"));
        assertThrows(UnsupportedOperationException.class, () -> keys.addAll(List.of("x")));
        assertThrows(UnsupportedOperationException.class, () -> entries.add(new SimpleEntry<>("x", 1)));
        assertThrows(UnsupportedOperationException.class, () -> entries.remove(new SimpleEntry<>("a", 1)));
        // Even an empty argument is refused, so the refusal does not depend on the argument's
        // contents.
        assertThrows(UnsupportedOperationException.class, () -> entries.removeAll(List.of()));
        assertThrows(UnsupportedOperationException.class, () -> entries.retainAll(List.of()));
        // The entry set refuses toArray, unlike the key set, which supports both forms.
        assertThrows(UnsupportedOperationException.class, entries::toArray);
        // None of the refused calls changed the map.
        assertEquals(4, map.size);
    }
}

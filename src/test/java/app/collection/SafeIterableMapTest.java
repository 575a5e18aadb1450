/*
 * Checks SafeIterableMap, an insertion-ordered map whose iterators survive removals made while
 * they walk. map builds maps with values 1, 2, 3 and so on in key order, and walk records the keys
 * an iterator yields while removing one key when a chosen key comes up. The tests cover lookup and
 * removal, what each kind of iterator yields after removals and later puts, and equality that
 * depends on order while the hash does not.
 */
package app.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SafeIterableMapTest {

    /**
     * Key i gets value i + 1, so map("a", "b") holds a=1 and b=2.
     */
    static SafeIterableMap<String, Integer> map(String... keys) {
        SafeIterableMap<String, Integer> map = new SafeIterableMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.putLast(keys[i], i + 1);
        }
        return map;
    }

    /** Walks the iterator, removing the given key when the walk reaches the key after which it is removed. */
    static List<String> walk(SafeIterableMap<String, Integer> map, Iterator<Map.Entry<String, Integer>> it,
            String removeAfter, String removed) {
        List<String> seen = new ArrayList<>();
        while (it.hasNext()) {
            String key = it.next().getKey();
            seen.add(key);
            // The removal runs after next has returned the trigger key, while the iterator is
            // still parked on that node.
            if (key.equals(removeAfter)) {
                map.remove(removed);
            }
        }
        return seen;
    }

    @Test
    public void keepsInsertionOrderAndFindsAndRemovesKeys() {
        SafeIterableMap<String, Integer> map = map("a", "b", "c");
        assertEquals("[a=1, b=2, c=3]", map.toString());
        assertEquals(Integer.valueOf(2), map.find("b").getValue());
        assertNull(map.find("z"));
        assertEquals(Integer.valueOf(2), map.remove("b"));
        assertNull(map.remove("b"));
        assertEquals("[a=1, c=3]", map.toString());
        assertEquals(1, map.remove("a").intValue());
        assertEquals(3, map.remove("c").intValue());
        assertEquals("[]", map.toString());
        // Emptying the map must clear both ends of the list, not only the entries.
        assertNull(map.head);
        assertNull(map.tail);
    }

    @Test
    public void removalDuringEachIteratorSkipsOnlyTheRemovedNode() {
        // Ascending: the current, the next and the end node.
        SafeIterableMap<String, Integer> m = map("a", "b", "c", "d");
        // Removing the current node still lets the walk reach c and d; removing the next node
        // skips it; removing the last node ends the walk at c.
        assertEquals(List.of("a", "b", "c", "d"), walk(m, m.iterator(), "b", "b"));
        m = map("a", "b", "c", "d");
        assertEquals(List.of("a", "b", "d"), walk(m, m.iterator(), "b", "c"));
        m = map("a", "b", "c", "d");
        assertEquals(List.of("a", "b", "c"), walk(m, m.iterator(), "b", "d"));
        m = map("a", "b");
        // In a two-node map, removing the only later node ends the walk at once.
        assertEquals(List.of("a"), walk(m, m.iterator(), "a", "b"));

        // Descending, registered as the map registers its iterators.
        m = map("a", "b", "c", "d");
        // Runs from tail to head; it hears of removals only because it is put into the map's
        // iterators table.
        SafeIterableMap.DescendingIterator<String, Integer> down = new SafeIterableMap.DescendingIterator<>(m.tail, m.head);
        m.iterators.put(down, Boolean.FALSE);
        // From d the walk reaches c, skips the removed b and ends at a; removing the end node a
        // while on c leaves only c and b.
        assertEquals(List.of("d", "c", "a"), walk(m, down, "c", "b"));
        m = map("a", "b", "c");
        down = new SafeIterableMap.DescendingIterator<>(m.tail, m.head);
        m.iterators.put(down, Boolean.FALSE);
        assertEquals(List.of("c", "b"), walk(m, down, "c", "a"));

        // With additions: the current node, then a later one.
        m = map("a", "b", "c");
        // Removing the current node or a later one acts as it does for the ascending iterator, and
        // a single node removing itself ends the walk.
        assertEquals(List.of("a", "b", "c"), walk(m, m.iteratorWithAdditions(), "b", "b"));
        m = map("a", "b", "c");
        assertEquals(List.of("a", "b"), walk(m, m.iteratorWithAdditions(), "a", "c"));
        m = map("a");
        assertEquals(List.of("a"), walk(m, m.iteratorWithAdditions(), "a", "a"));
    }

    @Test
    public void iteratorWithAdditionsSeesLaterPutsAndTheBoundedOneDoesNot() {
        SafeIterableMap<String, Integer> m = map("a", "b");
        // Created before c is put, the bounded iterator stops at b, while the additions iterator
        // picks up c.
        Iterator<Map.Entry<String, Integer>> bounded = m.iterator();
        SafeIterableMap<String, Integer>.IteratorWithAdditions additions = m.iteratorWithAdditions();
        List<String> seen = new ArrayList<>();
        while (additions.hasNext()) {
            String key = additions.next().getKey();
            seen.add(key);
            if (key.equals("b")) {
                m.putLast("c", 3);
            }
        }
        assertEquals(List.of("a", "b", "c"), seen);
        assertEquals(List.of("a", "b"), walk(m, bounded, "", ""));

        SafeIterableMap<String, Integer> empty = new SafeIterableMap<>();
        // Created while the map is empty, it still yields x after the put, so it reads the head on
        // each step rather than fixing a start when created.
        SafeIterableMap<String, Integer>.IteratorWithAdditions early = empty.iteratorWithAdditions();
        assertFalse(early.hasNext());
        empty.putLast("x", 1);
        assertEquals("x", early.next().getKey());
    }

    @Test
    public void equalsAndHashCodeFollowTheEntriesInOrder() {
        assertEquals(map("a", "b"), map("a", "b"));
        assertEquals(map("a", "b").hashCode(), map("a", "b").hashCode());
        assertNotEquals(map("a", "b"), map("a"));
        assertNotEquals(map("a"), map("a", "b"));
        SafeIterableMap<String, Integer> swapped = new SafeIterableMap<>();
        swapped.putLast("b", 2);
        swapped.putLast("a", 1);
        // The same entries in another order are unequal but hash the same, so the hash does not
        // depend on order.
        assertNotEquals(map("a", "b"), swapped);
        assertEquals(map("a", "b").hashCode(), swapped.hashCode());
        // Matching toString text does not make a string equal to the map.
        assertNotEquals(map("a", "b"), "[a=1, b=2]");
    }
}

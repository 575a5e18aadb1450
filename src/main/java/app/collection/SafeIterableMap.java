/*
 * Keeps key-value entries in a doubly linked list in insertion order and lets callers remove
 * entries while they are iterating. Each iterator handed out is registered in a weak map. remove()
 * finds the node, calls onNodeRemoved on every registered iterator while the node's links are
 * still intact, and only then unlinks it, so each iterator can step past the removed node. The
 * ascending and descending iterators walk between fixed start and end nodes. The additions
 * iterator follows the live next links, so it also visits entries appended after it was created.
 * Equality, hashing and text form all walk the entries with a fresh ascending iterator.
 */
package app.collection;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    public Node<K, V> head;
    /**
     * Iterators are weak keys, so one the caller has dropped can be collected and is then no
     * longer notified; the value stored is always FALSE.
     */
    public WeakHashMap<SupportRemove<K, V>, Boolean> iterators = new WeakHashMap<>();
    public Node<K, V> tail;
    /**
     * Raised by putLast and lowered only when remove actually finds a node.
     */
    public int size = 0;

    public interface SupportRemove<K, V> {
        void onNodeRemoved(Node<K, V> node);
    }

    @Override
    public final Iterator<Map.Entry<K, V>> iterator() {
        // Starts at the current head and stops at the current tail, so nodes appended after this
        // call lie outside its range; an empty map gives an iterator with no elements.
        AscendingIterator<K, V> ascendingIterator = new AscendingIterator<>(this.head, this.tail);
        this.iterators.put(ascendingIterator, Boolean.FALSE);
        return ascendingIterator;
    }

    public Node<K, V> find(K k) {
        Node<K, V> node = this.head;
        // Linear scan using equals on the stored keys. putLast never checks for duplicates, so
        // with repeated keys the one nearest the head is returned; null means no match.
        while (node != null && !node.key.equals(k)) {
            node = node.next;
        }
        return node;
    }

    public final IteratorWithAdditions iteratorWithAdditions() {
        IteratorWithAdditions iterator = new IteratorWithAdditions();
        this.iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    /**
     * Appends without checking for an existing key; when the list is empty (tail null) the new
     * node becomes both head and tail.
     */
    public final Node<K, V> putLast(K k, V v) {
        Node<K, V> node = new Node<>(k, v);
        this.size++;
        Node<K, V> last = this.tail;
        if (last == null) {
            this.head = node;
        } else {
            last.next = node;
            node.prev = last;
        }
        this.tail = node;
        return node;
    }

    /**
     * Returns the removed value, or null when no node has the key; only the first matching node
     * from the head is removed.
     */
    public V remove(K k) {
        Node<K, V> find = find(k);
        if (find == null) {
            return null;
        }
        this.size--;
        // Iterators are told before unlinking because their adjustments read the removed node's
        // prev and next links, which are cleared at the end of this method.
        if (!this.iterators.isEmpty()) {
            for (SupportRemove<K, V> supportRemove : this.iterators.keySet()) {
                supportRemove.onNodeRemoved(find);
            }
        }
        Node<K, V> previous = find.prev;
        Node<K, V> following = find.next;
        Node<K, V> before = find.prev;
        // With no predecessor the node was the head, so its successor becomes the head; the same
        // holds for the tail below. For A,B,C, removing B links A.next to C and C.prev to A.
        if (before != null) {
            before.next = find.next;
        } else {
            this.head = following;
        }
        Node<K, V> after = find.next;
        if (after != null) {
            after.prev = find.prev;
        } else {
            this.tail = previous;
        }
        find.next = null;
        find.prev = null;
        return find.value;
    }

    @Override
    public final int hashCode() {
        // A sum of entry hashes, so the result does not depend on order; an empty map gives 0.
        int i = 0;
        Iterator<Map.Entry<K, V>> it = iterator();
        while (true) {
            BaseIterator baseIterator = (BaseIterator) it;
            if (!baseIterator.hasNext()) {
                return i;
            }
            i += ((Map.Entry) baseIterator.next()).hashCode();
        }
    }

    /**
     * Immutable entry, since setValue always throws. Equality and hash use both key and value, so
     * neither may be null when they are called.
     */
    public static final class Node<K, V> implements Map.Entry<K, V> {
        public final K key;
        public Node<K, V> next;
        public Node<K, V> prev;
        public final V value;

        public Node(K k, V v) {
            this.key = k;
            this.value = v;
        }

        @Override // java.lang.Object
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Node)) {
                return false;
            }
            Node node = (Node) o;
            return this.key.equals(node.key) && this.value.equals(node.value);
        }

        public final K getKey() {
            return this.key;
        }

        public final V getValue() {
            return this.value;
        }

        public final V setValue(V v) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        public final int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        public final String toString() {
            return this.key + "=" + this.value;
        }
    }

    /**
     * Walks from next up to end inclusive, stepping with prevNode; once the node just returned is
     * end, or end is null, the walk stops.
     */
    public abstract static class BaseIterator<K, V> implements Iterator<Map.Entry<K, V>>, SupportRemove<K, V> {
        public Node<K, V> end;
        public Node<K, V> next;

        // Step applied to the end node when that node is removed.
        public abstract Node<K, V> nextNode(Node<K, V> node);

        // Step from the current node to the one that follows it in iteration order.
        public abstract Node<K, V> prevNode(Node<K, V> node);

        public BaseIterator(Node<K, V> node, Node<K, V> endNode) {
            this.end = endNode;
            this.next = node;
        }

        @Override // app.collection.SafeIterableMap.SupportRemove
        public final void onNodeRemoved(Node<K, V> node) {
            Node<K, V> endNode = this.end;
            if (endNode == node && node == this.next) {
                this.next = null;
                this.end = null;
            }
            Node<K, V> currentEnd = this.end;
            if (currentEnd == node) {
                this.end = nextNode(currentEnd);
            }
            Node<K, V> current = this.next;
            if (current == node) {
                Node<K, V> newEnd = this.end;
                this.next = current != newEnd && newEnd != null ? prevNode(current) : null;
            }
        }

        public final boolean hasNext() {
            return this.next != null;
        }

        /**
         * Hands back the stored node and moves next one step on, or to null once the returned node
         * is end.
         */
        public final Map.Entry<K, V> next() {
            Node<K, V> node = this.next;
            Node<K, V> endNode = this.end;
            this.next = node != endNode && endNode != null ? prevNode(node) : null;
            return node;
        }
    }

    /**
     * Runs head to tail: it steps along next, and a removed end falls back to its prev.
     */
    public static final class AscendingIterator<K, V> extends BaseIterator<K, V> {
        public AscendingIterator(Node<K, V> node, Node<K, V> endNode) {
            super(node, endNode);
        }

        @Override // app.collection.SafeIterableMap.BaseIterator
        public final Node<K, V> prevNode(Node<K, V> node) {
            return node.next;
        }

        @Override // app.collection.SafeIterableMap.BaseIterator
        public final Node<K, V> nextNode(Node<K, V> node) {
            return node.prev;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap safeIterableMap = (SafeIterableMap) obj;
        // Sizes must match first. Entries are then compared pairwise in order, so the same entries
        // in a different order are unequal.
        if (this.size != safeIterableMap.size) {
            return false;
        }
        Iterator<Map.Entry<K, V>> it = iterator();
        Iterator<Map.Entry<K, V>> otherIt = safeIterableMap.iterator();
        while (true) {
            BaseIterator baseIterator = (BaseIterator) it;
            if (baseIterator.hasNext()) {
                BaseIterator otherIterator = (BaseIterator) otherIt;
                if (otherIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) baseIterator.next();
                    Object next = otherIterator.next();
                    if (entry == null && next != null) {
                        return false;
                    }
                    if (entry != null && !entry.equals(next)) {
                        return false;
                    }
                    continue;
                }
            }
            // Reached when either side runs out; the maps are equal only if both run out together.
            return !baseIterator.hasNext() && !((BaseIterator) otherIt).hasNext();
        }
    }

    @Override
    public final String toString() {
        // Produces text such as [a=1, b=2]; an empty map gives [].
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator<Map.Entry<K, V>> it = iterator();
        while (true) {
            BaseIterator baseIterator = (BaseIterator) it;
            if (!baseIterator.hasNext()) {
                sb.append("]");
                return sb.toString();
            }
            sb.append(((Map.Entry) baseIterator.next()).toString());
            if (baseIterator.hasNext()) {
                sb.append(", ");
            }
        }
    }

    /**
     * Runs from its start node back along prev; a removed end moves to its next neighbour.
     */
    public static final class DescendingIterator<K, V> extends BaseIterator<K, V> {
        public DescendingIterator(Node<K, V> node, Node<K, V> endNode) {
            super(node, endNode);
        }

        @Override // app.collection.SafeIterableMap.BaseIterator
        public final Node<K, V> prevNode(Node<K, V> node) {
            return node.prev;
        }

        @Override // app.collection.SafeIterableMap.BaseIterator
        public final Node<K, V> nextNode(Node<K, V> node) {
            return node.next;
        }
    }

    /**
     * Has no end node: each step reads current.next at that moment, so entries appended during
     * iteration are reached.
     */
    public final class IteratorWithAdditions implements Iterator<Map.Entry<K, V>>, SupportRemove<K, V> {
        public Node<K, V> current;
        /**
         * True until the first next(). It becomes true again when the current node is removed with
         * nothing before it, so the following call starts over from head.
         */
        public boolean beforeHead = true;

        @Override // app.collection.SafeIterableMap.SupportRemove
        public final void onNodeRemoved(Node<K, V> node) {
            Node<K, V> current = this.current;
            if (node == current) {
                this.current = current.prev;
                this.beforeHead = this.current == null;
            }
        }

        public final boolean hasNext() {
            if (this.beforeHead) {
                return SafeIterableMap.this.head != null;
            }
            Node<K, V> current = this.current;
            return current != null && current.next != null;
        }

        public final Map.Entry<K, V> next() {
            Node<K, V> node;
            if (this.beforeHead) {
                this.beforeHead = false;
                node = SafeIterableMap.this.head;
            } else {
                Node<K, V> current = this.current;
                // A null current yields null instead of throwing.
                node = current != null ? current.next : null;
            }
            this.current = node;
            return this.current;
        }
    }
}

/*
 * Map-like base type whose equality, hash code and string form are all computed by walking its own
 * iterator. iterator() creates a BackwardIterator and records it in a weak map, so the record
 * disappears once the iterator is no longer referenced. Both iterator kinds share IteratorBase,
 * whose hasNext returns false and next returns null, so every walk here ends at once.
 */
package util.map;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class IterableMap<K,V> implements Iterable<Map.Entry<K, V>> {
    /**
     * Weak keys let the garbage collector drop iterators callers have finished with; iterator()
     * stores each one with the value false.
     */
    public WeakHashMap<Object, Boolean> iterators = new WeakHashMap();
    public int size = 0;

    public IterableMap(){
    }
    @Override
    public final Iterator<Map.Entry<K, V>> iterator() {
        IteratorBase backwardIterator = new BackwardIterator(null, null);
        iterators.put(backwardIterator, false);
        return backwardIterator;
    }

    /**
     * Iterator that yields nothing: hasNext returns false in both branches, and next returns null
     * while clearing firstCall.
     */
    public final class EmptyIterator implements Iterator {

        public boolean firstCall;

        public EmptyIterator(){
            this.firstCall = true;
        }


        public final boolean hasNext() {
            if (firstCall) {
                return false;
            }
            return false;
        }


        public final Object next() {
            if (firstCall) {
                firstCall = false;
            }
            return null;
        }
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IterableMap)) {
            return false;
        }
        IterableMap iterableMap = (IterableMap) obj;
        // Differing sizes settle the answer before any iteration.
        if (size != iterableMap.size) {
            return false;
        }
        Iterator it = iterator();
        Iterator it2 = iterableMap.iterator();
        // Walks both iterators in lockstep; a pair of entries that differ, or a null against a
        // non-null, gives false, and the final check requires both to run out together.
        while (true) {
            if (it.hasNext()) {
                if (it2.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    Object next = it2.next();
                    if (entry == null && next != null || entry != null && !entry.equals(next)) {
                        return false;
                    }
                    continue;
                }
            }
            return !it.hasNext() && !it2.hasNext();
        }
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("[");
        Iterator<Map.Entry<K, V>> it = iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            // A separator is added only when another entry follows, so three entries give [a, b,
            // c].
            sb.append(it.next().toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    public final int hashCode() {
        Iterator it = iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                return i;
            }
            // Summing the entry hash codes makes the result independent of iteration order;
            // integer overflow simply wraps.
            i += it.next().hashCode();
        }
    }

    public static final class BackwardIterator<K,V> extends IteratorBase<K,V> {

        public BackwardIterator(Node<K,V> node, Node<K,V> node2) {
            super(node, node2);
        }

        public final Node<K,V> nextNode(Node<K,V> node) {
            return null;
        }
    }

    public static final class ForwardIterator<K,V> extends IteratorBase<K, V> {

        public ForwardIterator(Node<K,V> node, Node<K,V> node2) {
            super(node, node2);
        }

        public final Node<K,V> nextNode(Node<K,V> node) {
            return null;
        }
    }

    public static abstract class IteratorBase<K,V> implements Iterator {
        public IteratorBase(Node<K,V> node, Node<K,V> node2) {
        }

        public abstract Node<K, V> nextNode(Node<K,V> node);

        public final boolean hasNext() {
            return false;
        }

        public final Object next() {
            return null;
        }
    }

    /**
     * Entry type whose accessors return null and whose setValue stores nothing.
     */
    public static final class Node<K, V> implements Map.Entry<K, V> {
        @Override
        public K getKey() {
            return null;
        }

        @Override
        public V getValue() {
            return null;
        }

        @Override
        public V setValue(V value) {
            return null;
        }
    }
}

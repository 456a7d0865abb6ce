/*
 * IterableMap variant that adds a HashMap from keys to Node entries.
 */
package util.map;

import java.util.HashMap;

public final class IterableHashMap<K, V> extends IterableMap<K, V> {
    public HashMap<K, Node<K, V>> entries;

    public IterableHashMap(){
        super();
        this.entries = new HashMap();
    }
}

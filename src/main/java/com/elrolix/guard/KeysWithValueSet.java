/*
 * Read-only set view of the keys in a map whose value equals one given value. Iteration walks the
 * map's entry set and skips entries that do not match, while contains checks one key by lookup;
 * both read the map live, so later changes to the map show through.
 */
package com.elrolix.guard;

import com.google.common.base.Preconditions;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.UnmodifiableIterator;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public abstract class KeysWithValueSet<K, V> extends AbstractSet<K> {
    public final Map<K, V> map;
    public final V value;

    public KeysWithValueSet(Map<K, V> map, V value) {
        // A null map or value throws NullPointerException here, so value.equals later never runs
        // on a null receiver.
        this.map = Preconditions.checkNotNull(map);
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public UnmodifiableIterator<K> iterator() {
        final Iterator<Map.Entry<K, V>> entries = map.entrySet().iterator();
        return new AbstractIterator<K>(){
            @Override
            public K computeNext() {
                while (entries.hasNext()) {
                    Map.Entry<K, V> entry = entries.next();
                    // Calls equals on the stored value, so entries whose value is null are simply
                    // skipped.
                    if (KeysWithValueSet.this.value.equals(entry.getValue())) {
                        return entry.getKey();
                    }
                }
                // Marks the iterator exhausted once no further entry matches.
                return endOfData();
            }
        };
    }

    @Override
    public boolean contains(Object key) {
        // An absent key gives null from get, which never equals the non-null value, so it is
        // reported missing.
        return value.equals(map.get(key));
    }
}

/*
 * Interface for a map-like structure with key and value lookups, set views of entries, keys and
 * values, and put and replace operations.
 */
package com.elrolix.guard;

import java.util.Set;

public interface ValueKeyMap {
    Set entries();

    Set keys();

    Set keySet();

    Object getKeyForValue(Object value);

    Set valuesView();

    Object getValueForKey(Object key);

    Set valueSet();

    Object forcePut(Object key, boolean replace);

    void putEntry(Object key, Object value);

    void replaceEntry(Object key, Object value, boolean replace);

    Set values();

    Set getValue(Object key);
}

/*
 * Maps keys to soft references: put wraps each value, and get unwraps it. When the collector has
 * cleared a value, get removes its entry so dead references do not build up. All three methods
 * synchronize on the cache.
 */
package com.lannovan.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A map of values that can be made again (icons, colours...). Values are held softly, so the
 * garbage collector may drop them when memory runs short; get then returns null and the caller
 * makes the value again. Safe for use from several threads.
 */
public class Cache {

    private final Map<Object, SoftReference<Object>> map = new HashMap<Object, SoftReference<Object>>();

    /**
     * @return the value stored under key, or null if there is none or it has been dropped
     */
    public synchronized Object get(Object key) {
        SoftReference<Object> ref = map.get(key);
        if (ref == null) {
            return null;
        }
        Object value = ref.get();
        if (value == null) {
            // Storing null behaves the same way: get returns null and removes the entry.
            map.remove(key);
        }
        return value;
    }

    public synchronized void put(Object key, Object value) {
        map.put(key, new SoftReference<Object>(value));
    }

    public synchronized void clear() {
        map.clear();
    }
}

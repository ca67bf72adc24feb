// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Thread-safe in-memory cache; null keys and values are allowed.
 */
public class LocalCache<K, V> implements ICache<K, V> {
    private final Map<K, V> map = Collections.synchronizedMap(new HashMap<>());

    @Override
    public void put(K key, V value) {
        map.put(key, value);
    }

    @Override
    public V get(K key) {
        return map.get(key);
    }

    public V remove(K key) {
        return map.remove(key);
    }

    /** The class name, so registerCache(cache) and getCacheIfNoExist(type) agree. */
    @Override
    public String getKey() {
        return getClass().getName();
    }
}

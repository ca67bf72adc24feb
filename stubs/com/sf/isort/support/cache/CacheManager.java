// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of named caches.
 */
@SuppressWarnings("rawtypes")
public enum CacheManager {
    INST;

    private final Map<String, ICache> caches = new ConcurrentHashMap<>();

    public void registerCache(String key, ICache cache) {
        caches.put(key, cache);
    }

    public void registerCache(ICache cache) {
        caches.put(cache.getKey(), cache);
    }

    /** null for an unknown key. */
    public ICache getCache(String key) {
        return caches.get(key);
    }

    /** Looks the class up under its name; creates and registers an instance when absent. */
    public ICache getCacheIfNoExist(Class<? extends ICache> type) {
        return caches.computeIfAbsent(type.getName(), k -> {
            try {
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create cache " + k, e);
            }
        });
    }
}

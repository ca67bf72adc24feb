// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.cache;

public interface ICache<K, V> {

    void put(K key, V value);

    V get(K key);

    /** The key this cache is registered under by CacheManager.registerCache(ICache). */
    String getKey();
}

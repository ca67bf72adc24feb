/*
 * Contract for a cache fed by messages of type T that exposes its current, added and removed keys.
 */
package com.sf.wcs.isort.status;

import java.util.List;

public interface IStatusHandler<K,V,T> {
    void handler(T t);

    List<K> current();

    List<K> getAdded();

    List<K> getRemoved();

    String getString(List<K> list);

    V get(K key);
}

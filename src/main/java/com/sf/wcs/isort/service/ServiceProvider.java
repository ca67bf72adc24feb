/*
 * Hands out one lazily created instance per class annotated with Service, keeping it in a static
 * map keyed by the class so later calls return the same object. A null class, a class without the
 * annotation, or one that fails to instantiate gives null, and failures are not cached, so they
 * are retried on the next call.
 */
package com.sf.wcs.isort.service;

import com.sf.wcs.isort.annotation.Service;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc ， 获取注解了Service的类，产生单例 返回
 */
public class ServiceProvider {
    private static Map<Class<?>, Object> services = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        if (clazz == null) return null;

        Object cached = services.get(clazz);
        if (cached != null)
            return (T) cached;

        Annotation annotation = clazz.getAnnotation(Service.class);
        if (annotation == null) return null;

        T service = null;
        try {
            service = clazz.newInstance();
            services.put(clazz, service);

        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return service;
    }
}

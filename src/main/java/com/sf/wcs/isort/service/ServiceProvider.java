package com.sf.wcs.isort.service;

import com.sf.wcs.isort.annotation.Service;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc ， 获取注解了Service的类，产生单例 返回
 */
public class ServiceProvider {
    /**
     * Holds one instance per class, so every later call for the same class returns that same
     * object.
     */
    private static Map<Class<?>, Object> services = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        if (clazz == null) return null;

        Object obj = services.get(clazz);
        if (obj != null)
            return (T) obj;

        // Only classes annotated with Service are created. Others give null and are never cached,
        // and a class that cannot be instantiated also gives null.
        Annotation annotation = clazz.getAnnotation(Service.class);
        if (annotation == null) return null;

        T t = null;
        try {
            t = clazz.newInstance();
            services.put(clazz, t);

        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return t;
    }
}

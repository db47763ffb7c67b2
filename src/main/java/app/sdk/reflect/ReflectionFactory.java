/*
 * Creates instances of T by class name through reflection and caches them by key with weak
 * references. A cached instance is created again once the garbage collector has cleared it.
 */
package app.sdk.reflect;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ReflectionFactory<T> {
    /**
     * Each factory object has its own cache, because the map is an instance field.
     */
    private ConcurrentHashMap<String, WeakReference<T>> instanceCache = new ConcurrentHashMap<>();

    protected T createInstance(String adapterClassName, Class<T> target) throws Exception {
        Constructor<? extends T> constructor = Class.forName(adapterClassName)
                .asSubclass(target)
                .getDeclaredConstructor();
        // Allows a private no-argument constructor to be used.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    protected T getOrCreate(String key, String adapterClassName, Class<T> target) throws Exception {
        WeakReference<T> weakReference = instanceCache.get(key);
        T adapter = weakReference == null ? null : weakReference.get();
        if (adapter == null) {
            adapter = createInstance(adapterClassName, target);
            instanceCache.put(key, new WeakReference<>(adapter));
        }
        return adapter;
    }

}

package cn.m4399.operate;

import java.util.HashMap;

/**
 * Request parameters; append puts and returns the map, for chains.
 */
public class ParamMap<K, V> extends HashMap<K, V> {
    public ParamMap<K, V> append(K key, V value) {
        put(key, value);
        return this;
    }
}

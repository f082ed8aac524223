package com.zallavia.bluvault.backup.mem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide key-value store. Values live in memory only and are lost on restart.
 */
public class MemoryStore {

    private static final Map<String, Object> STORE = new ConcurrentHashMap<>();

    /** Stores the value under the key, replacing any earlier value. */
    public static void add(String key, Object value) {
        STORE.put(key, value);
    }

    /** The value stored under the key, or null. */
    public static Object get(String key) {
        return STORE.get(key);
    }

    public static void delete(String key) {
        STORE.remove(key);
    }
}

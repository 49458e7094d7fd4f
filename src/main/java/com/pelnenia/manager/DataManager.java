/*
 * Process-wide in-memory cache that maps string keys to objects held through soft references, so
 * the garbage collector may reclaim cached values when memory runs short.
 */
package com.pelnenia.manager;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class DataManager {

    Map<String, SoftReference<Object>> data = new HashMap<String, SoftReference<Object>>();
    public static DataManager INSTANCE;

    /**
     * synchronized stops two threads from each creating an instance on the first call.
     */
    public synchronized static DataManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DataManager();
        }
        return INSTANCE;
    }

    public void save(String key, Object obj) {
        data.put(key, new SoftReference<Object>(obj));
    }

    /**
     * Returns null both for a key never saved and for a value already reclaimed, so callers must
     * be able to rebuild it.
     */
    public Object retrieve(String key) {
        SoftReference<Object> reference = data.get(key);
        if (reference == null) {
            return null;
        }
        return reference.get();
    }

    public void remove(String key) {
        data.remove(key);
    }
}

/* Stand-in for the OPPO GameCenter SDK (vendor AAR, not on any registry): the part of it the in-tree GameCenterInternal, PluginLoader and ProxyInstrumentation call. */
package com.nearme.game.sdk.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * long → value map, safe to use from the SDK's worker threads and the main thread at once.
 */
public class LongSparseArray<E> {
    private final Map<Long, E> values = new HashMap<>();

    public synchronized E get(long key) {
        return values.get(key);
    }

    public synchronized void put(long key, E value) {
        values.put(key, value);
    }

    public synchronized void remove(long key) {
        values.remove(key);
    }

    public synchronized void clear() {
        values.clear();
    }
}

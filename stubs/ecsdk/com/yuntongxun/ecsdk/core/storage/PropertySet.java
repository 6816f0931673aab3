// Stand-in for the Yuntongxun IM/VoIP SDK class core.storage.PropertySet (the real SDK is not served): the
// properties of one call, keyed by number.
package com.yuntongxun.ecsdk.core.storage;

import java.util.HashMap;
import java.util.Map;

public final class PropertySet {
    private final Map<Integer, Object> values = new HashMap<>();

    public synchronized Object get(int key) {
        return values.get(key);
    }

    public synchronized void put(int key, Object value) {
        values.put(key, value);
    }
}

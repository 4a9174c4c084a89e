/*
 * LinkedHashMap kept in access order and capped at a fixed size; when an insert pushes it past the
 * cap, the least recently used entry is evicted, and if that value is a BleBluetooth it is
 * disconnected first.
 */
package com.example.zdblelib.utils;

import com.example.zdblelib.bluetooth.BleBluetooth;

import java.util.LinkedHashMap;
import java.util.Map;

public class BleLruHashMap<K, V> extends LinkedHashMap<K, V> {
    private final int MAX_SIZE;

    public BleLruHashMap(int maxSize) {
        // Capacity is sized so the cap never triggers a rehash, e.g. maxSize 10 gives ceil(13.33)
        // + 1 = 15; the true flag makes reads count as use.
        super((int) Math.ceil(maxSize / 0.75) + 1, 0.75f, true);
        this.MAX_SIZE = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        // Disconnect happens before the map drops the entry, so an evicted connection is not left
        // open.
        if (size() > MAX_SIZE) {
            Object val = eldest.getValue();
            if (val instanceof BleBluetooth) {
                BleBluetooth bleBluetooth = (BleBluetooth) val;
                bleBluetooth.disconnect();
            }
        }
        return size() > MAX_SIZE;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<K, V> entry : this.entrySet()) {
            sb.append(String.format("%s:%s ", entry.getKey(), entry.getValue()));
        }
        return sb.toString();
    }

}

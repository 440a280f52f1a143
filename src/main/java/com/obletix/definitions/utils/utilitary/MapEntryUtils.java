package com.obletix.definitions.utils.utilitary;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Creates map entries.
 */
public final class MapEntryUtils {

    private MapEntryUtils() {
        // only static methods
    }

    /**
     * @return a mutable entry; key and value may be null
     */
    public static <K, V> Map.Entry<K, V> createEntry(K key, V value) {
        return new AbstractMap.SimpleEntry<>(key, value);
    }
}

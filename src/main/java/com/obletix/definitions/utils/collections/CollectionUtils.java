package com.obletix.definitions.utils.collections;

import java.util.Collection;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Iterations over collections and maps that hand on the index of each element.
 */
public final class CollectionUtils {

    private CollectionUtils() {
        // only static methods
    }

    /**
     * Receives the index, the key and the value of each entry of a map.
     */
    @FunctionalInterface
    public interface IndexedEntryConsumer<K, V> {
        void accept(int index, K key, V value);
    }

    public static <T> void forEachIndexed(Collection<T> collection, BiConsumer<Integer, T> consumer) {
        int index = 0;
        for (T element : collection) {
            consumer.accept(index++, element);
        }
    }

    public static <K, V> void forEachIndexed(Map<K, V> map, IndexedEntryConsumer<K, V> consumer) {
        int index = 0;
        for (Map.Entry<K, V> entry : map.entrySet()) {
            consumer.accept(index++, entry.getKey(), entry.getValue());
        }
    }
}

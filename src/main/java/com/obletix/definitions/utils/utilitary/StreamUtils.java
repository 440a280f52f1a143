package com.obletix.definitions.utils.utilitary;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Stream;

/**
 * Stream helpers.
 */
public final class StreamUtils {

    private StreamUtils() {
        // only static methods
    }

    public static <T> Stream<T> optionalAsStream(Optional<T> optional) {
        return optional.map(Stream::of).orElseGet(Stream::empty);
    }

    /**
     * @return a collector of entries into a mutable map that keeps their order
     */
    public static <K, V> Collector<Map.Entry<K, V>, ?, Map<K, V>> toLinkedHashMap() {
        return toLinkedHashMap(Map.Entry::getKey, Map.Entry::getValue);
    }

    /**
     * @return a collector into a mutable map that keeps the order of the stream; a duplicated key keeps its first value,
     * null keys and values are kept
     */
    public static <T, K, V> Collector<T, ?, Map<K, V>> toLinkedHashMap(Function<? super T, ? extends K> keyMapper,
                                                                     Function<? super T, ? extends V> valueMapper) {
        return Collector.of(
            LinkedHashMap::new,
            (map, element) -> {
                K key = keyMapper.apply(element);
                if (!map.containsKey(key)) {
                    map.put(key, valueMapper.apply(element));
                }
            },
            (left, right) -> {
                right.forEach(left::putIfAbsent);
                return left;
            });
    }
}

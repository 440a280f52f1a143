/*
 * Lets callers test, stream or pick from collections, maps and strings that may be null, treating
 * null like empty so no separate null check is needed first.
 */
package com.obletix.definitions.utils.utilitary;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Null-safe checks and streams.
 */
public final class EvalUtils {

    private EvalUtils() {
        // only static methods
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static <T> Stream<T> safeStream(Collection<T> collection) {
        return collection == null ? Stream.empty() : collection.stream();
    }

    public static <K, V> Stream<Map.Entry<K, V>> safeStream(Map<K, V> map) {
        return map == null ? Stream.empty() : map.entrySet().stream();
    }

    /**
     * Nulls are filtered out before findFirst, which throws on a null element; firstNonNull(null,
     * "a", "b") gives "a", and all-null or no arguments give empty.
     */
    @SafeVarargs
    public static <T> Optional<T> firstNonNull(T... values) {
        return Arrays.stream(values).filter(Objects::nonNull).findFirst();
    }

    /**
     * A null or empty argument is skipped through the Collection overload of isNullOrEmpty, so
     * firstNonEmpty(null, [], [x]) gives [x].
     */
    @SafeVarargs
    public static <C extends Collection<?>> Optional<C> firstNonEmpty(C... collections) {
        return Arrays.stream(collections).filter(collection -> !isNullOrEmpty(collection)).findFirst();
    }
}

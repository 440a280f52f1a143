package com.obletix.definitions.utils.validation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collector;

/**
 * Collectors of {@link TranslationResult}s.
 */
public final class TranslationResultCollectors {

    private TranslationResultCollectors() {
        // only static methods
    }

    /**
     * How the entries without a value are collected.
     */
    public enum MapOption {
        DISCARD_NULL_RESULT_ENTRIES
    }

    public static <K, V> Collector<TranslationResult<Map.Entry<K, V>>, ?, TranslationResult<Map<K, V>>> toTranslationResultMap() {
        return toTranslationResultMap(null);
    }

    /**
     * Collects entry results into a mutable, ordered map with all their messages. A result without an entry is left
     * out; an entry without a value is left out with {@link MapOption#DISCARD_NULL_RESULT_ENTRIES}, kept without
     * option (null).
     */
    public static <K, V> Collector<TranslationResult<Map.Entry<K, V>>, ?, TranslationResult<Map<K, V>>> toTranslationResultMap(MapOption option) {
        return Collector.of(
            () -> new TranslationResult<Map<K, V>>(new LinkedHashMap<>()),
            (mapResult, entryResult) -> {
                Map.Entry<K, V> entry = entryResult.getResult();
                if (entry != null && (entry.getValue() != null || option != MapOption.DISCARD_NULL_RESULT_ENTRIES)) {
                    mapResult.getResult().put(entry.getKey(), entry.getValue());
                }
                mapResult.combineMessages(entryResult);
            },
            (left, right) -> {
                left.getResult().putAll(right.getResult());
                return left.combineMessages(right);
            });
    }
}

package com.obletix.definitions.utils.conversion;

import com.fasterxml.jackson.databind.JsonNode;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Copies example values, so that a converted definition shares no mutable value with its source.
 */
public final class ExampleCloner {

    private ExampleCloner() {
        // only static methods
    }

    /**
     * Deep-copies maps, lists and Jackson nodes; other values (strings, numbers, booleans...) are kept as they are.
     *
     * @param functionalPath the path of the example, for the messages
     * @param exampleValue   the value to copy, may be null
     */
    public static TranslationResult<Object> cloneExampleValue(ElementPath functionalPath, Object exampleValue) {
        return TranslationResult.of(cloneValue(exampleValue));
    }

    private static Object cloneValue(Object value) {
        if (value instanceof JsonNode) {
            return ((JsonNode) value).deepCopy();
        }
        if (value instanceof Map) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> copy.put(key, cloneValue(item)));
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            ((List<?>) value).forEach(item -> copy.add(cloneValue(item)));
            return copy;
        }
        return value;
    }
}

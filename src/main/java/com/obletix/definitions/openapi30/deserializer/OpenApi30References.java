package com.obletix.definitions.openapi30.deserializer;

import java.util.Map;
import java.util.Optional;

/**
 * Reads the reference of an OpenAPI 3.0 element, or the one saved in its extensions when the parser inlined it.
 */
public final class OpenApi30References {

    static final String ORIGINAL_REFERENCE_EXTENSION = "x-original-ref";

    private OpenApi30References() {
    }

    /**
     * The element's {@code $ref} when it has one, else the reference saved in its extensions.
     */
    public static Optional<String> getReference(String ref, Map<String, Object> extensions) {
        return ref != null ? Optional.of(ref) : getSavedReference(extensions);
    }

    /**
     * The reference saved under the {@code x-original-ref} extension, when it is a String.
     */
    public static Optional<String> getSavedReference(Map<String, Object> extensions) {
        return Optional.ofNullable(extensions)
                .map(map -> map.get(ORIGINAL_REFERENCE_EXTENSION))
                .filter(String.class::isInstance)
                .map(String.class::cast);
    }
}

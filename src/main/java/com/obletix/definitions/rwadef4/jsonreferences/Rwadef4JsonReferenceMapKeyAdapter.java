package com.obletix.definitions.rwadef4.jsonreferences;

import com.obletix.definitions.rwadef4.technical.UuidMap;

import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;

/**
 * Turns a JSON reference fragment into the key of the map it walks into: a UUID for a {@link UuidMap}, the fragment itself otherwise.
 */
public class Rwadef4JsonReferenceMapKeyAdapter implements BiFunction<Map<?, ?>, String, Object> {

    @Override
    public Object apply(Map<?, ?> map, String fragment) {
        if (fragment == null) {
            return null;
        }
        if (map instanceof UuidMap) {
            try {
                return UUID.fromString(fragment);
            } catch (IllegalArgumentException e) {
                // Not a UUID: no key of a UuidMap can match.
                return null;
            }
        }
        return fragment;
    }
}

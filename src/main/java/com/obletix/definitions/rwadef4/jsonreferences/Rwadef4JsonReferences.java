package com.obletix.definitions.rwadef4.jsonreferences;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.jsonreferences.JsonReferences;

import java.util.Optional;

/**
 * Resolves JSON references inside a RWADEF4 definition.
 */
public final class Rwadef4JsonReferences {

    private Rwadef4JsonReferences() {
    }

    /**
     * The element the reference points at in the definition, or empty when it leads nowhere.
     */
    public static Optional<Object> resolve(Definition definition, JsonReference reference) {
        if (definition == null || reference == null) {
            return Optional.empty();
        }
        return JsonReferences.resolve(definition, reference, null, new Rwadef4JsonReferenceMapKeyAdapter());
    }
}

/*
 * Classifies JSON reference strings by plain prefix tests, and each check gives false for null.
 * The prefixes overlap: "#/components/headers/X" passes both isHeaderComponentReference and
 * isComponentReference. A caller that needs the narrower kind must therefore test it first.
 */
package com.obletix.definitions.rwadef4.utils;

/**
 * Tells the kind of a JSON reference by its prefix (applies to RWADEF4 and OAS3 references alike).
 */
public final class Rwadef4ReferenceHelper {

    private static final String COMPONENTS_PREFIX = "#/components/";
    private static final String HEADER_COMPONENTS_PREFIX = "#/components/headers/";
    private static final String CONTRACT_TYPES_PREFIX = "#/contract/types/";

    private Rwadef4ReferenceHelper() {
    }

    public static boolean isComponentReference(String jsonReference) {
        return jsonReference != null && jsonReference.startsWith(COMPONENTS_PREFIX);
    }

    public static boolean isHeaderComponentReference(String jsonReference) {
        return jsonReference != null && jsonReference.startsWith(HEADER_COMPONENTS_PREFIX);
    }

    public static boolean isTypeReference(String jsonReference) {
        return jsonReference != null && jsonReference.startsWith(CONTRACT_TYPES_PREFIX);
    }
}

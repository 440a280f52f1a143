/*
 * Maps a path inside an RWADef 4 definition to the matching OpenAPI 3 components path. Each
 * constant holds an RWADef prefix path. convertRwadefReferenceToOas tries the constants in
 * declaration order and takes the first whose prefix contains the path. That constant then builds
 * components, a kind and a name. The name comes from resolving the path against the definition
 * itself and reading the target's component name, or else its plain name. The definition must
 * therefore already contain the referenced element, or conversion throws.
 */
package com.obletix.definitions.oas3rwadef4translation.references;

import com.google.common.base.MoreObjects;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.jsonreferences.Rwadef4JsonReferenceMapKeyAdapter;
import com.obletix.definitions.rwadef4.technical.ComponentElement;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.jsonreferences.JsonReferences;
import com.obletix.definitions.utils.model.NamedElement;

import java.util.Arrays;

/**
 * Path variables, query parameters and headers all become components/parameters.
 * RESPONSE_COMPONENT keeps the responses kind, and TYPES becomes components/schemas.
 */
public enum RwadefReferencePatterns {

    TYPES(new ElementPath()
        .resolve("contract")
        .resolve("types")) {
        @Override
        public ElementPath convertRwadefToOas(ElementPath rwadefReference, Definition definition) {
            return new ElementPath("components").resolve("schemas")
                .resolve(resolveNameFromRwadefJsonReference(rwadefReference, definition));
        }
    },
    PATH_VARIABLE_COMPONENT(new ElementPath()
        .resolve("components")
        .resolve("pathVariables")) {
        @Override
        public ElementPath convertRwadefToOas(ElementPath rwadefReference, Definition definition) {
            return new ElementPath("components").resolve("parameters")
                .resolve(resolveNameFromRwadefJsonReference(rwadefReference, definition));
        }
    },
    QUERY_PARAMETER_COMPONENT(new ElementPath()
        .resolve("components")
        .resolve("queryParameters")) {
        @Override
        public ElementPath convertRwadefToOas(ElementPath rwadefReference, Definition definition) {
            return new ElementPath("components").resolve("parameters")
                .resolve(resolveNameFromRwadefJsonReference(rwadefReference, definition));
        }
    },
    RESPONSE_COMPONENT(new ElementPath()
        .resolve("components")
        .resolve("responses")) {
        @Override
        public ElementPath convertRwadefToOas(ElementPath rwadefReference, Definition definition) {
            return new ElementPath("components").resolve("responses")
                .resolve(resolveNameFromRwadefJsonReference(rwadefReference, definition));
        }
    },
    /**
     * Headers map to components/parameters through the pattern lookup.
     * convertRwadefHeaderReferenceToOas is the separate route that yields components/headers
     * instead.
     */
    HEADER_COMPONENT(new ElementPath()
        .resolve("components")
        .resolve("headers")) {
        @Override
        public ElementPath convertRwadefToOas(ElementPath rwadefReference, Definition definition) {
            return new ElementPath("components").resolve("parameters")
                .resolve(resolveNameFromRwadefJsonReference(rwadefReference, definition));
        }
    };

    private final ElementPath rwadefPattern;

    RwadefReferencePatterns(ElementPath rwadefPattern) {
        this.rwadefPattern = rwadefPattern;
    }

    /**
     * Parses the path as a JSON reference and resolves it inside the definition, using RWADef
     * map-key handling. The target is cast to NamedElement, so any other target type throws
     * ClassCastException. A missing target throws IllegalArgumentException quoting the reference
     * text.
     */
    private static String resolveNameFromRwadefJsonReference(ElementPath rwadefReference, Definition definition) {
        return JsonReferences
            .resolve(definition, JsonReference.parse(rwadefReference.toJsonReference()), null, new Rwadef4JsonReferenceMapKeyAdapter())
            .map(targetAsObject -> (NamedElement) targetAsObject)
            .map(RwadefReferencePatterns::resolveNameFromElement)
            .orElseThrow(() -> new IllegalArgumentException(String.format("JSON reference leads to nowhere: %s", rwadefReference.toJsonReference())));
    }

    /**
     * A ComponentElement with a non-null component name returns that name, otherwise the element's
     * own name is used. Guava's firstNonNull throws NullPointerException when both are null.
     */
    private static String resolveNameFromElement(NamedElement namedElement) {
        if (namedElement instanceof ComponentElement) {
            ComponentElement componentElement = (ComponentElement) namedElement;
            return MoreObjects.firstNonNull(componentElement.getComponentName(), namedElement.getName());
        } else {
            return namedElement.getName();
        }
    }

    /**
     * Throws IllegalArgumentException when no constant's prefix contains the path. For example,
     * contract/types/<id> is a child of the TYPES prefix, so it becomes components/schemas/<name>.
     */
    public static ElementPath convertRwadefReferenceToOas(ElementPath rwadefPath, Definition definition) {
        return Arrays.stream(RwadefReferencePatterns.values())
            .filter(referencePattern -> referencePattern.matchesPattern(rwadefPath))
            .findFirst()
            .map(referencePattern -> referencePattern.convertRwadefToOas(rwadefPath, definition))
            .orElseThrow(() -> new IllegalArgumentException(String.format("No pattern matching RWADef reference %s", rwadefPath.toJsonReference())));
    }

    /**
     * Skips pattern matching: any path is treated as a header and mapped to
     * components/headers/<name>. It still throws if the path does not resolve in the definition.
     */
    public static ElementPath convertRwadefHeaderReferenceToOas(ElementPath rwadefPath, Definition definition) {
        return new ElementPath("components").resolve("headers")
            .resolve(resolveNameFromRwadefJsonReference(rwadefPath, definition));
    }

    public boolean matchesPattern(ElementPath path) {
        return path.isChildOf(rwadefPattern);
    }

    /**
     * Implementations build the OpenAPI path from the full rwadefReference, not the matched
     * prefix, because the name lookup needs the whole path.
     */
    public abstract ElementPath convertRwadefToOas(ElementPath rwadefReference, Definition definition);
}

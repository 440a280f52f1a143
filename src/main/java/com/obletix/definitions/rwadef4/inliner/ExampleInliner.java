/*
 * Walks the data types reachable from a definition, including those nested in object and allof
 * properties and in array items, and replaces example references that resolve to an Example with a
 * renamed copy. rootDataTypes gathers the starting types from contract types, resource path
 * variables, operation headers, query parameters, bodies and inline responses, security scheme
 * describedBy parameters, and component parameters, headers and responses. withNestedDataTypes
 * expands each type depth-first, and inlineExamples then rewrites each type's examples map in
 * place.
 */
package com.obletix.definitions.rwadef4.inliner;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.examples.ExampleReference;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.types.AllofDataType;
import com.obletix.definitions.rwadef4.types.ArrayDataType;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Replaces the references to component examples held by the data types of a definition with copies of those examples.
 */
public class ExampleInliner {

    public ExampleInliner() {
        // Stateless.
    }

    /**
     * Replaces, in every data type of the definition, each example reference that points at a components example with a copy
     * of that example named as the reference, under the same key; returns the definition.
     */
    public Definition inlineComponentReferences(Definition definition) {
        // The streams are lazy, so nothing is traversed or changed until forEach runs; the same
        // definition object is returned.
        rootDataTypes(definition).flatMap(ExampleInliner::withNestedDataTypes).forEach(dataType -> inlineExamples(definition, dataType));
        return definition;
    }

    private static void inlineExamples(Definition definition, DataType<?> dataType) {
        // The entries are copied into a list first so that iterating them does not depend on the
        // puts made into the same map.
        new ArrayList<>(dataType.examples.entrySet()).stream()
                .filter(entry -> entry.getValue() instanceof ExampleReference)
                .forEach(entry -> {
                    ExampleReference exampleReference = (ExampleReference) entry.getValue();
                    // With a null TranslationResult no warning is recorded, and a broken reference
                    // simply stays in the map. The copy carries only description and value, so the
                    // reference's name is set on it before it is stored under the original key.
                    ReferenceResolver.resolveExampleReference(null, definition, exampleReference)
                            .map(inlinedExample -> inlinedExample.name(exampleReference.name))
                            .ifPresent(inlinedExample -> dataType.examples.put(entry.getKey(), inlinedExample));
                });
    }

    /** The data type followed by the data types nested in it (properties, items). */
    private static Stream<DataType<?>> withNestedDataTypes(DataType<?> dataType) {
        // Depth-first, with each parent before its nested types: an object with property p of
        // array type with items i yields object, p, i.
        return Stream.concat(Stream.of(dataType), nestedDataTypes(dataType).flatMap(ExampleInliner::withNestedDataTypes));
    }

    private static Stream<DataType<?>> nestedDataTypes(DataType<?> dataType) {
        if (dataType instanceof ObjectDataType) {
            return values(((ObjectDataType) dataType).properties);
        }
        if (dataType instanceof AllofDataType) {
            return values(((AllofDataType) dataType).properties);
        }
        if (dataType instanceof ArrayDataType) {
            // An array without items gives an empty stream rather than a null element.
            return Stream.<DataType<?>>of(((ArrayDataType) dataType).items).filter(Objects::nonNull);
        }
        return Stream.empty();
    }

    private static Stream<DataType<?>> rootDataTypes(Definition definition) {
        // Operation responses may be references, so only inline Response instances are searched;
        // component responses go straight to responseDataTypes.
        return Stream.of(
                values(definition.contract.types),
                values(definition.contract.resources).flatMap(resource -> Stream.concat(
                        values(resource.pathVariables),
                        values(resource.operations).flatMap(operation -> Stream.of(
                                values(operation.headers),
                                values(operation.queryParameters),
                                values(operation.bodies),
                                values(operation.responses)
                                        .filter(response -> response instanceof Response)
                                        .flatMap(response -> responseDataTypes((Response) response)))
                                .flatMap(stream -> stream)))),
                values(definition.contract.securitySchemes)
                        .map(securityScheme -> securityScheme.describedBy)
                        .filter(Objects::nonNull)
                        .flatMap(describedBy -> Stream.concat(values(describedBy.headers), values(describedBy.queryParameters))),
                values(definition.components.pathVariables),
                values(definition.components.queryParameters),
                values(definition.components.headers),
                values(definition.components.responses).flatMap(ExampleInliner::responseDataTypes))
                .flatMap(stream -> stream);
    }

    private static Stream<DataType<?>> responseDataTypes(Response response) {
        return Stream.concat(values(response.headers), values(response.bodies));
    }

    /**
     * Null map values are dropped so that the later casts and field reads never receive null.
     */
    private static <V> Stream<V> values(Map<?, V> map) {
        return map.values().stream().filter(Objects::nonNull);
    }
}

/*
 * Maps each OAS 3 parameter location ('in' value) to a fragment string and classifies Parameter
 * objects by location, resolving $ref parameters through the definition first. from tests the
 * constants in declaration order and returns the first match, so a parameter with in 'query'
 * yields QUERY_PARAMETER.
 */
package com.obletix.definitions.oas3rwadef4translation.utils;

import com.obletix.definitions.oas3rwadef4translation.references.ReferenceUtils;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.parameters.Parameter;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public enum Oas3ParameterType {
    HEADER("header", "headers"),
    QUERY_PARAMETER("query", "queryParameters"),
    /**
     * COOKIE's fragment is empty, unlike the other three.
     */
    COOKIE("cookie", ""),
    PATH_VARIABLE("path", "pathVariables");

    public final String location;
    public final String correspondingRwadefJsonReferenceFragment;

    Oas3ParameterType(String location, String correspondingRwadefJsonReferenceFragment) {
        this.location = location;
        this.correspondingRwadefJsonReferenceFragment = correspondingRwadefJsonReferenceFragment;
    }

    public boolean matches(OpenAPI oas3Definition, @Nullable Parameter oas3Parameter) {
        if (Objects.isNull(oas3Parameter)) {
            return false;
        } else if (Objects.nonNull(oas3Parameter.get$ref())) {
            // A referenced parameter matches only when its reference resolves and the resolved
            // parameter's 'in' equals this location; an unresolvable reference matches nothing.
            return ReferenceUtils.resolveParameterReference(oas3Definition, oas3Parameter.get$ref())
                    .filter(parameter -> location.equals(parameter.getIn()))
                    .isPresent();
        } else {
            return location.equals(oas3Parameter.getIn());
        }
    }

    public static Oas3ParameterType from(OpenAPI definition, Parameter parameter) {
        Optional<Oas3ParameterType> optionalType = Arrays.stream(values())
                .filter(parameterType -> parameterType.matches(definition, parameter))
                .findFirst();
        if (optionalType.isPresent()) {
            return optionalType.get();
        } else {
            // Reached for a null parameter or any 'in' value outside the four locations.
            throw new IllegalArgumentException("Invalid OAS 3 parameter type");
        }
    }
}

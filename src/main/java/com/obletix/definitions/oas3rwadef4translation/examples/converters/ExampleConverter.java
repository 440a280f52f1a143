/*
 * Adapts an example value to the OAS3 schema class it belongs to. The static lookup picks the
 * constant registered for that exact schema class and applies its function; if none is registered,
 * the example comes back unchanged.
 */
package com.obletix.definitions.oas3rwadef4translation.examples.converters;

import io.swagger.v3.oas.models.media.BinarySchema;
import io.swagger.v3.oas.models.media.Schema;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Function;

/**
 * Enum for usual example conversions between Rwadef4 and OAS3
 */
public enum ExampleConverter {

    /**
     * A String becomes its UTF-8 bytes, so "ab" gives two bytes; any other value, such as a byte
     * array, passes through as is.
     */
    BINARY_EXAMPLE_CONVERTER(
            BinarySchema.class,
            example -> (example instanceof String) ? ((String)example).getBytes(StandardCharsets.UTF_8) : example
    );

    private final Class<? extends Schema> schemaClass;
    private final Function<Object, Object> converterFunction;

    ExampleConverter(Class<? extends Schema> schemaClass, Function<Object, Object> converterFunction) {
        this.schemaClass = schemaClass;
        this.converterFunction = converterFunction;
    }

    private Object convertExampleForOas3(Object example) {
        return this.converterFunction.apply(example);
    }


    public static Object convertExampleForOas3(Class<? extends Schema> schemaClass, Object example) {
        // Matching uses equals, so a subclass of a registered schema class finds no converter, and
        // neither does a null class.
        return Arrays.stream(ExampleConverter.values())
                .filter(converter -> converter.schemaClass.equals(schemaClass))
                .findFirst()
                .map(converter -> converter.convertExampleForOas3(example))
                .orElse(example);
    }

}

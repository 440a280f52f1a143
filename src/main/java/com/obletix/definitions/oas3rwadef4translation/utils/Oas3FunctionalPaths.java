/*
 * Defines string constants naming path segments such as responses, components and parameters; the
 * private constructor prevents instantiation.
 */
package com.obletix.definitions.oas3rwadef4translation.utils;

public class Oas3FunctionalPaths {

    public static final String RESPONSES = "responses";
    public static final String COMPONENTS = "components";
    public static final String PARAMETERS = "parameters";
    public static final String HEADERS = "headers";
    /**
     * queryParameters and pathVariables equal the fragment strings that Oas3ParameterType holds
     * for QUERY_PARAMETER and PATH_VARIABLE, just as headers equals HEADER's.
     */
    public static final String QUERY_PARAMETERS = "queryParameters";
    public static final String PATH_VARIABLES = "pathVariables";
    public static final String COOKIES = "cookies";
    public static final String BODIES = "bodies";
    public static final String TAGS = "tags";
    public static final String CALLBACKS = "callbacks";
    public static final String LINKS = "links";
    public static final String INFO = "info";

    private Oas3FunctionalPaths() {
    }
}

/*
 * Holds the reusable path variables, query parameters, headers, examples and responses of a
 * definition, each in its own UuidMap. The constructor links each map under its field name.
 * attachExample and attachResponse add to the examples and responses maps through attachChild and
 * return what attachChild returns.
 */
package com.obletix.definitions.rwadef4;

import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;

/**
 * Reusable components: parameters, headers, examples and responses.
 */
public class Components extends AbstractDefinitionElement {

    public UuidMap<DataType<?>> pathVariables = new UuidMap<>();

    public UuidMap<DataType<?>> queryParameters = new UuidMap<>();

    public UuidMap<DataType<?>> headers = new UuidMap<>();

    public UuidMap<Example> examples = new UuidMap<>();

    public UuidMap<Response> responses = new UuidMap<>();

    /**
     * The name strings match the field names. Keep them in step when a field is renamed.
     */
    public Components() {
        link(pathVariables, "pathVariables");
        link(queryParameters, "queryParameters");
        link(headers, "headers");
        link(examples, "examples");
        link(responses, "responses");
    }

    public Example attachExample(Example example) {
        return examples.attachChild(example);
    }

    public Response attachResponse(Response response) {
        return responses.attachChild(response);
    }
}

/*
 * Holds the headers and query parameters of a security scheme as data types in UUID-keyed maps,
 * both linked to this element in the constructor; ExampleInliner searches them for example
 * references.
 */
package com.obletix.definitions.rwadef4.security;

import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;

/**
 * The headers and query parameters through which a security scheme is sent.
 */
public class SecuritySchemeDescribedBy extends AbstractDefinitionElement {

    public UuidMap<DataType<?>> headers = new UuidMap<>();

    public UuidMap<DataType<?>> queryParameters = new UuidMap<>();

    public SecuritySchemeDescribedBy() {
        link(headers, "headers");
        link(queryParameters, "queryParameters");
    }

    public DataType<?> attachHeader(DataType<?> header) {
        // Both attach methods return the result of attachChild rather than this element.
        return headers.attachChild(header);
    }

    public DataType<?> attachQueryParameter(DataType<?> queryParameter) {
        return queryParameters.attachChild(queryParameter);
    }
}

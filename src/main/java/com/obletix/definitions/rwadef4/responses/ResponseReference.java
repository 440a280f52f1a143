/*
 * Stands in an operation's responses for a component response, pairing a status with the JSON
 * reference string of its target; ExampleInliner skips it when collecting data types.
 */
package com.obletix.definitions.rwadef4.responses;

import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;

/**
 * A reference, for a status, to a component response.
 */
public class ResponseReference extends AbstractDefinitionElement implements ResponseOrReference {

    public String status;

    public String reference;

    public ResponseReference status(String status) {
        this.status = status;
        return this;
    }

    public ResponseReference reference(String reference) {
        this.reference = reference;
        return this;
    }

    @Override
    protected String getFunctionalName() {
        return status;
    }
}

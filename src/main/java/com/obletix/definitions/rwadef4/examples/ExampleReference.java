/*
 * Names a component example through the JSON reference string held in reference; ExampleInliner
 * replaces it with a copy of the target that keeps this name.
 */
package com.obletix.definitions.rwadef4.examples;

import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;

/**
 * A named reference to a component example.
 */
public class ExampleReference extends AbstractDefinitionElement implements ExampleOrReference {

    public String name;

    public String reference;

    public ExampleReference name(String name) {
        this.name = name;
        return this;
    }

    public ExampleReference reference(String reference) {
        this.reference = reference;
        return this;
    }

    @Override
    protected String getFunctionalName() {
        // A null name leaves the technical fragment in the functional path.
        return name;
    }
}

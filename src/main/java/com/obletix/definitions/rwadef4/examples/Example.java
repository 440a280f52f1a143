/*
 * Holds an example value with its description and two names, through chainable setters that each
 * return the same instance. The functional path shows the name, or the component name when there
 * is no name.
 */
package com.obletix.definitions.rwadef4.examples;

import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;

/**
 * An example value; a component example carries its key in componentName.
 */
public class Example extends AbstractDefinitionElement implements ExampleOrReference {

    public String name;

    public String componentName;

    public String description;

    public Object value;

    public Example name(String name) {
        this.name = name;
        return this;
    }

    public Example componentName(String componentName) {
        this.componentName = componentName;
        return this;
    }

    public Example description(String description) {
        this.description = description;
        return this;
    }

    public Example value(Object value) {
        this.value = value;
        return this;
    }

    @Override
    protected String getFunctionalName() {
        // Example: with name null and componentName "user" the path shows "user"; with both null,
        // the base class falls back to the technical fragment.
        return name != null ? name : componentName;
    }
}

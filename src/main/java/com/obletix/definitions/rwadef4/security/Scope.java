/*
 * Holds a named scope with its description; resolveSecuredByScopes returns the name of each Scope
 * that a requirement's references reach and drops null names.
 */
package com.obletix.definitions.rwadef4.security;

import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;

/**
 * An OAuth 2.0 scope of a security scheme.
 */
public class Scope extends AbstractDefinitionElement {

    public String name;

    public String description;

    public Scope name(String name) {
        this.name = name;
        return this;
    }

    public Scope description(String description) {
        this.description = description;
        return this;
    }

    @Override
    protected String getFunctionalName() {
        // A null name shows the technical fragment instead.
        return name;
    }
}

/*
 * Describes a named security scheme: its kind, its settings and the parameters that carry it. The
 * settings and describedBy children are linked to the scheme when set, so their paths run through
 * it.
 */
package com.obletix.definitions.rwadef4.security;

import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;

/**
 * A named security scheme with its kind, settings and describing parameters.
 */
public class SecurityScheme extends AbstractDefinitionElement {

    public String name;

    public String description;

    public SchemeType type;

    public SecuritySchemeSettings settings;

    public SecuritySchemeDescribedBy describedBy;

    public SecurityScheme name(String name) {
        this.name = name;
        return this;
    }

    public SecurityScheme description(String description) {
        this.description = description;
        return this;
    }

    public SecurityScheme type(SchemeType type) {
        this.type = type;
        return this;
    }

    public SecurityScheme settings(SecuritySchemeSettings settings) {
        // link passes null through without linking, so settings(null) clears the field.
        this.settings = link(settings, "settings");
        return this;
    }

    /**
     * Sets and links the describedBy element.
     *
     * @return the describedBy element
     */
    public SecuritySchemeDescribedBy attachDescribedBy(SecuritySchemeDescribedBy describedBy) {
        this.describedBy = link(describedBy, "describedBy");
        // Unlike the other setters, this returns the child rather than the scheme, so the caller
        // can go on filling the describedBy element.
        return describedBy;
    }

    @Override
    protected String getFunctionalName() {
        return name;
    }
}

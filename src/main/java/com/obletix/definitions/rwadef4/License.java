/*
 * A fluent holder of the license name and url. Each setter assigns its field unchanged and returns
 * this for chaining.
 */
package com.obletix.definitions.rwadef4;

import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;

/**
 * License under which the API is offered.
 */
public class License extends AbstractDefinitionElement {

    public String name;

    public String url;

    public License name(String name) {
        this.name = name;
        return this;
    }

    public License url(String url) {
        this.url = url;
        return this;
    }
}

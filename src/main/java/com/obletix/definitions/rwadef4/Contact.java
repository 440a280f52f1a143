/*
 * A fluent holder of the owner's name, email and url. Each setter assigns its field unchecked and
 * returns this, so calls can be chained.
 */
package com.obletix.definitions.rwadef4;

import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;

/**
 * Contact of the API owner.
 */
public class Contact extends AbstractDefinitionElement {

    public String name;

    public String email;

    public String url;

    public Contact name(String name) {
        this.name = name;
        return this;
    }

    public Contact email(String email) {
        this.email = email;
        return this;
    }

    public Contact url(String url) {
        this.url = url;
        return this;
    }
}

/*
 * A fluent holder of the API's name, description, version, terms of service, contact and license.
 * The string setters assign their values as given. contact and license go through link, under
 * "contact" and "license", and their fields keep link's return value.
 */
package com.obletix.definitions.rwadef4;

import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;

/**
 * General information on the API: name, version, description, terms, contact and license.
 */
public class Info extends AbstractDefinitionElement {

    public String name;

    public String description;

    public String version;

    public String termsOfService;

    public Contact contact;

    public License license;

    public Info name(String name) {
        this.name = name;
        return this;
    }

    public Info description(String description) {
        this.description = description;
        return this;
    }

    public Info version(String version) {
        this.version = version;
        return this;
    }

    public Info termsOfService(String termsOfService) {
        this.termsOfService = termsOfService;
        return this;
    }

    public Info contact(Contact contact) {
        // The field receives link's return value, not the argument itself, so what is stored
        // depends on link.
        this.contact = link(contact, "contact");
        return this;
    }

    public Info license(License license) {
        this.license = link(license, "license");
        return this;
    }
}

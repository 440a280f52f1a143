/*
 * A fluent holder of one server URL and its description, which starts out published (isPublished
 * is true). Its getFunctionalName returns the url.
 */
package com.obletix.definitions.rwadef4;

import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;

/**
 * A base URL (server) of the API; published unless stated otherwise.
 */
public class BaseUrl extends AbstractDefinitionElement {

    public String url;

    public String description;

    public boolean isPublished = true;

    public BaseUrl url(String url) {
        this.url = url;
        return this;
    }

    public BaseUrl description(String description) {
        this.description = description;
        return this;
    }

    public BaseUrl isPublished(boolean isPublished) {
        this.isPublished = isPublished;
        return this;
    }

    /**
     * A null url gives a null functional name.
     */
    @Override
    protected String getFunctionalName() {
        return url;
    }
}

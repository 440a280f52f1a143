/*
 * Models a response whose headers and bodies are data types kept in UUID-keyed maps. The
 * constructor links both maps to the response under their field names, so the children's JSON
 * references and functional paths run through it.
 */
package com.obletix.definitions.rwadef4.responses;

import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;
import com.obletix.definitions.rwadef4.technical.ComponentElement;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.utils.model.NamedElement;

/**
 * A response: a status (or a component name in the components), its headers and bodies.
 */
public class Response extends AbstractDefinitionElement implements ResponseOrReference, NamedElement, ComponentElement {

    public String componentName;

    public String status;

    public String description;

    public UuidMap<DataType<?>> headers = new UuidMap<>();

    public UuidMap<DataType<?>> bodies = new UuidMap<>();

    public Response() {
        // Field initialisers run before the constructor body, so both maps exist here; a map
        // assigned to either field later needs its own link call.
        link(headers, "headers");
        link(bodies, "bodies");
    }

    public Response componentName(String componentName) {
        this.componentName = componentName;
        return this;
    }

    public Response status(String status) {
        this.status = status;
        return this;
    }

    public Response description(String description) {
        this.description = description;
        return this;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String getComponentName() {
        return componentName;
    }

    /**
     * @return the name a response is known by: its component name
     */
    @Override
    public String getName() {
        // An inline status response has a null name, since only the component name is used.
        return componentName;
    }

    @Override
    protected String getFunctionalName() {
        // An operation response shows its status, e.g. "404"; a component response without a
        // status shows its component name.
        return status != null ? status : componentName;
    }
}

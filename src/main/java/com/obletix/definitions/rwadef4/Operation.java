/*
 * One HTTP method on a resource. Fluent setters fill its scalar fields, and the constructor links
 * the headers, queryParameters, bodies and responses maps under their field names. Responses can
 * be inline or references and are added through attachResponse. The tags setter never leaves tags
 * null, and the functional name is the method's name in lower case. securedBy is a plain list and
 * is not linked.
 */
package com.obletix.definitions.rwadef4;

import com.obletix.definitions.rwadef4.responses.ResponseOrReference;
import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.utils.Method;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An operation of a resource: an HTTP method with its parameters, bodies, responses and security.
 */
public class Operation extends AbstractDefinitionElement {

    public Method method;

    public String name;

    public String description;

    public String operationId;

    public List<String> tags = new ArrayList<>();

    public UuidMap<DataType<?>> headers = new UuidMap<>();

    public UuidMap<DataType<?>> queryParameters = new UuidMap<>();

    public UuidMap<DataType<?>> bodies = new UuidMap<>();

    public UuidMap<ResponseOrReference> responses = new UuidMap<>();

    /**
     * Operation-level security requirements; a null item stands for "no authentication".
     */
    public List<SecuredBy> securedBy = new ArrayList<>();

    public Operation() {
        link(headers, "headers");
        link(queryParameters, "queryParameters");
        link(bodies, "bodies");
        link(responses, "responses");
    }

    public Operation method(Method method) {
        this.method = method;
        return this;
    }

    public Operation name(String name) {
        this.name = name;
        return this;
    }

    public Operation description(String description) {
        this.description = description;
        return this;
    }

    public Operation operationId(String operationId) {
        this.operationId = operationId;
        return this;
    }

    public Operation tags(List<String> tags) {
        // Null becomes a new empty list, so code reading tags needs no null check. A list that is
        // passed in is kept as the same instance, so the caller's later changes to it show here.
        this.tags = tags == null ? new ArrayList<>() : tags;
        return this;
    }

    /**
     * attachChild is the way into the linked responses map, and its return value is handed back
     * unchanged.
     */
    public ResponseOrReference attachResponse(ResponseOrReference response) {
        return responses.attachChild(response);
    }

    @Override
    protected String getFunctionalName() {
        return method == null ? null : method.name().toLowerCase(Locale.ROOT);
    }
}

/*
 * One API path with its name, description, section, path variables, operations and security
 * requirements. The constructor links the pathVariables and operations maps, and operations are
 * added through attachOperation. As a SectionElement, it keeps its section as a JSON reference
 * string, written by both the fluent section setter and setSection. The path is its functional
 * name.
 */
package com.obletix.definitions.rwadef4;

import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;
import com.obletix.definitions.rwadef4.technical.SectionElement;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * A resource of the API: a path, its path variables and its operations.
 */
public class Resource extends AbstractDefinitionElement implements SectionElement {

    public String path;

    public String name;

    public String description;

    public String section;

    public UuidMap<DataType<?>> pathVariables = new UuidMap<>();

    public UuidMap<Operation> operations = new UuidMap<>();

    public List<SecuredBy> securedBy = new ArrayList<>();

    /**
     * Only the two maps are linked; securedBy stays a plain list.
     */
    public Resource() {
        link(pathVariables, "pathVariables");
        link(operations, "operations");
    }

    public Resource path(String path) {
        this.path = path;
        return this;
    }

    public Resource name(String name) {
        this.name = name;
        return this;
    }

    public Resource description(String description) {
        this.description = description;
        return this;
    }

    public Resource section(String section) {
        this.section = section;
        return this;
    }

    public Operation attachOperation(Operation operation) {
        return operations.attachChild(operation);
    }

    @Override
    public String getSection() {
        return section;
    }

    @Override
    public void setSection(String sectionJsonReference) {
        // This writes the same field as section(...). It returns nothing, while the fluent setter
        // returns this.
        this.section = sectionJsonReference;
    }

    /**
     * A resource without a path has a null functional name.
     */
    @Override
    protected String getFunctionalName() {
        return path;
    }
}

package com.obletix.definitions.rwadef4.types;

import com.obletix.definitions.rwadef4.examples.ExampleOrReference;
import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;
import com.obletix.definitions.rwadef4.technical.ComponentElement;
import com.obletix.definitions.rwadef4.technical.SectionElement;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.utils.model.NamedElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A data type (type, property, parameter, header or body) whose values are of type T.
 */
public abstract class DataType<T> extends AbstractDefinitionElement implements SectionElement, NamedElement, ComponentElement {

    public String name;

    public String componentName;

    public String description;

    /**
     * The section's name until it is linked, then the section's JSON reference.
     */
    public String section;

    public Boolean required;

    /**
     * The kind of the data type; for a ReferenceDataType, the reference to its target.
     */
    public String type;

    public Restrictions restrictions;

    public UuidMap<ExampleOrReference> examples = new UuidMap<>();

    public List<String> mediaTypes = new ArrayList<>();

    protected DataType(String type) {
        this.type = type;
        link(examples, "examples");
    }

    public DataType<T> name(String name) {
        this.name = name;
        return this;
    }

    public DataType<T> componentName(String componentName) {
        this.componentName = componentName;
        return this;
    }

    public DataType<T> description(String description) {
        this.description = description;
        return this;
    }

    public DataType<T> section(String section) {
        this.section = section;
        return this;
    }

    public DataType<T> required(Boolean required) {
        this.required = required;
        return this;
    }

    public DataType<T> type(String type) {
        this.type = type;
        return this;
    }

    public DataType<T> restrictions(Restrictions restrictions) {
        this.restrictions = restrictions;
        return this;
    }

    /**
     * Replaces the examples map (a null map by an empty one) and links it under "examples".
     */
    public DataType<T> examples(UuidMap<ExampleOrReference> examples) {
        this.examples = link(examples == null ? new UuidMap<>() : examples, "examples");
        return this;
    }

    /**
     * Replaces the media types (a null list by an empty one).
     */
    public DataType<T> mediaTypes(List<String> mediaTypes) {
        this.mediaTypes = mediaTypes == null ? new ArrayList<>() : mediaTypes;
        return this;
    }

    public DataType<T> addMediaType(String mediaType) {
        this.mediaTypes.add(mediaType);
        return this;
    }

    /**
     * Attaches an Example or an ExampleReference to the examples of this data type.
     *
     * @return the attached example
     */
    public ExampleOrReference attachExample(ExampleOrReference example) {
        return examples.attachChild(example);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getComponentName() {
        return componentName;
    }

    /**
     * @return the name, or for a reference without a name the name of its target
     */
    public String getNameOrReferenceTargetName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRequired() {
        return Boolean.TRUE.equals(required);
    }

    /**
     * Tells whether this data type takes a name where it stands: always, except as the items of an array.
     */
    public boolean isNamed() {
        return !(getParent() instanceof ArrayDataType);
    }

    public boolean isFile() {
        return this instanceof FileDataType;
    }

    @Override
    public String getSection() {
        return section;
    }

    @Override
    public void setSection(String sectionJsonReference) {
        this.section = sectionJsonReference;
    }

    @Override
    protected String getFunctionalName() {
        return name != null ? name : componentName;
    }
}

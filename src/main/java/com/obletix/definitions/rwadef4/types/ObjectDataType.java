/*
 * Describes an object data type. The constructor links its properties map under "properties", and
 * additionalProperties stays null until it is set.
 */
package com.obletix.definitions.rwadef4.types;

import com.obletix.definitions.rwadef4.technical.UuidMap;

/**
 * An object data type with its properties.
 */
public class ObjectDataType extends DataType<Object> {

    public Boolean additionalProperties;

    public UuidMap<DataType<?>> properties = new UuidMap<>();

    public ObjectDataType() {
        super("object");
        link(properties, "properties");
    }

    public ObjectDataType additionalProperties(Boolean additionalProperties) {
        this.additionalProperties = additionalProperties;
        return this;
    }
}

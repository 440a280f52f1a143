package com.obletix.definitions.rwadef4.types;

import com.obletix.definitions.rwadef4.technical.UuidMap;

import java.util.ArrayList;
import java.util.List;

/**
 * A composition of referenced types and own properties, all of which a value matches.
 */
public class AllofDataType extends DataType<Object> {

    /**
     * JSON references of the composed types.
     */
    public List<String> allOf = new ArrayList<>();

    public UuidMap<DataType<?>> properties = new UuidMap<>();

    public Boolean additionalProperties;

    public AllofDataType() {
        super("allOf");
        link(properties, "properties");
    }
}

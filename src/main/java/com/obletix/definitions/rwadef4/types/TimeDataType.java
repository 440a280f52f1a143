package com.obletix.definitions.rwadef4.types;

import java.util.List;

/**
 * A time data type (partial-time strings) with its default and enumeration.
 */
public class TimeDataType extends DataType<String> {

    /**
     * The allowed values, null when the type has no enumeration.
     */
    public List<String> enumeration;

    public String defaultValue;

    public TimeDataType() {
        super("time");
    }

    public TimeDataType enumeration(List<String> enumeration) {
        this.enumeration = enumeration;
        return this;
    }

    public TimeDataType defaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }
}

package com.obletix.definitions.rwadef4.types;

import java.util.List;

/**
 * A date data type (full-date strings) with its default and enumeration.
 */
public class DateDataType extends DataType<String> {

    /**
     * The allowed values, null when the type has no enumeration.
     */
    public List<String> enumeration;

    public String defaultValue;

    public DateDataType() {
        super("date");
    }

    public DateDataType enumeration(List<String> enumeration) {
        this.enumeration = enumeration;
        return this;
    }

    public DateDataType defaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }
}

package com.obletix.definitions.rwadef4.types;

import java.util.List;

/**
 * A string data type with its length, pattern, default and enumeration constraints.
 */
public class StringDataType extends DataType<String> {

    public Long minLength;

    public Long maxLength;

    public String pattern;

    public String defaultValue;

    /**
     * The allowed values, null when the type has no enumeration.
     */
    public List<String> enumeration;

    public StringDataType() {
        super("string");
    }

    public StringDataType minLength(Long minLength) {
        this.minLength = minLength;
        return this;
    }

    public StringDataType maxLength(Long maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public StringDataType pattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    public StringDataType defaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public StringDataType enumeration(List<String> enumeration) {
        this.enumeration = enumeration;
        return this;
    }
}

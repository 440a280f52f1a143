package com.obletix.definitions.rwadef4.types;

/**
 * A boolean data type with its default.
 */
public class BooleanDataType extends DataType<Boolean> {

    public Boolean defaultValue;

    public BooleanDataType() {
        super("boolean");
    }

    public BooleanDataType defaultValue(Boolean defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }
}

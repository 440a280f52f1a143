package com.obletix.definitions.rwadef4.types;

import com.obletix.definitions.rwadef4.utils.DatetimeFormat;

import java.util.List;

/**
 * A datetime data type with its format, default and enumeration.
 */
public class DatetimeDataType extends DataType<String> {

    public DatetimeFormat format;

    /**
     * The allowed values, null when the type has no enumeration.
     */
    public List<String> enumeration;

    public String defaultValue;

    public DatetimeDataType() {
        super("datetime");
    }

    public DatetimeDataType format(DatetimeFormat format) {
        this.format = format;
        return this;
    }

    public DatetimeDataType enumeration(List<String> enumeration) {
        this.enumeration = enumeration;
        return this;
    }

    public DatetimeDataType defaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }
}

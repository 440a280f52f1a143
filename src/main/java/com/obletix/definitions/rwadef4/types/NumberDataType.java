/*
 * Describes a decimal number data type whose kind the constructor fixes to "number". Bounds,
 * default and enumeration are BigDecimal values, and each fluent setter assigns one field and
 * returns this instance for chaining. Nothing is checked here, so bounds may be inverted, null or
 * at odds with the format.
 */
package com.obletix.definitions.rwadef4.types;

import com.obletix.definitions.rwadef4.utils.NumberFormat;

import java.math.BigDecimal;
import java.util.List;

/**
 * A number data type with its format, bounds, default and enumeration.
 */
public class NumberDataType extends DataType<BigDecimal> {

    public NumberFormat format;

    public BigDecimal minimum;

    public BigDecimal maximum;

    public BigDecimal defaultValue;

    /**
     * The allowed values, null when the type has no enumeration.
     */
    public List<BigDecimal> enumeration;

    public NumberDataType() {
        super("number");
    }

    public NumberDataType format(NumberFormat format) {
        this.format = format;
        return this;
    }

    public NumberDataType minimum(BigDecimal minimum) {
        this.minimum = minimum;
        return this;
    }

    public NumberDataType maximum(BigDecimal maximum) {
        this.maximum = maximum;
        return this;
    }

    public NumberDataType defaultValue(BigDecimal defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /**
     * The list is kept by reference, not copied; null means the type has no enumeration.
     */
    public NumberDataType enumeration(List<BigDecimal> enumeration) {
        this.enumeration = enumeration;
        return this;
    }
}

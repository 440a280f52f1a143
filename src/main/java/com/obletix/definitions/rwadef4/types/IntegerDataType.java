/*
 * Describes an integer data type as a mutable bean. The constructor fixes its kind to "integer",
 * and each fluent setter stores one value and returns this same instance so calls chain. No setter
 * checks its input, so a minimum above the maximum, or a default outside the enumeration, is kept
 * as given.
 */
package com.obletix.definitions.rwadef4.types;

import com.obletix.definitions.rwadef4.utils.NumberFormat;

import java.math.BigInteger;
import java.util.List;

/**
 * An integer data type with its format, bounds, default and enumeration.
 */
public class IntegerDataType extends DataType<BigInteger> {

    public NumberFormat format;

    public BigInteger minimum;

    public BigInteger maximum;

    public BigInteger defaultValue;

    /**
     * The allowed values, null when the type has no enumeration.
     */
    public List<BigInteger> enumeration;

    public IntegerDataType() {
        super("integer");
    }

    public IntegerDataType format(NumberFormat format) {
        this.format = format;
        return this;
    }

    public IntegerDataType minimum(BigInteger minimum) {
        this.minimum = minimum;
        return this;
    }

    public IntegerDataType maximum(BigInteger maximum) {
        this.maximum = maximum;
        return this;
    }

    public IntegerDataType defaultValue(BigInteger defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /**
     * Keeps the given list itself, so later changes to it show here; passing null removes the
     * enumeration.
     */
    public IntegerDataType enumeration(List<BigInteger> enumeration) {
        this.enumeration = enumeration;
        return this;
    }
}

package com.obletix.definitions.rwadef4.types;

/**
 * An array data type with its items type and size constraints.
 */
public class ArrayDataType extends DataType<Object> {

    public DataType<?> items;

    public Integer minItems;

    public Integer maxItems;

    public Boolean uniqueItems;

    public ArrayDataType() {
        super("array");
    }

    /**
     * Sets the items data type and links it under "items".
     */
    public ArrayDataType items(DataType<?> items) {
        this.items = link(items, "items");
        return this;
    }

    public ArrayDataType minItems(Integer minItems) {
        this.minItems = minItems;
        return this;
    }

    public ArrayDataType maxItems(Integer maxItems) {
        this.maxItems = maxItems;
        return this;
    }

    public ArrayDataType uniqueItems(Boolean uniqueItems) {
        this.uniqueItems = uniqueItems;
        return this;
    }
}

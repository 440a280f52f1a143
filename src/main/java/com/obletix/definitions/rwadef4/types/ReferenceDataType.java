/*
 * Describes a data type that stands for another one. Its constructor passes a null kind, so type
 * stays null until the reference is set.
 */
package com.obletix.definitions.rwadef4.types;

/**
 * A data type that refers to another one; its type holds the reference.
 */
public class ReferenceDataType extends DataType<Object> {

    public String referencedDataTypeName;

    public String referencedDataTypeComponentName;

    public ReferenceDataType() {
        super(null);
    }

    /**
     * Overridden only to narrow the return type, so a chain can go on with this class's own
     * setters.
     */
    @Override
    public ReferenceDataType type(String type) {
        this.type = type;
        return this;
    }

    public ReferenceDataType referencedDataTypeName(String referencedDataTypeName) {
        this.referencedDataTypeName = referencedDataTypeName;
        return this;
    }

    public ReferenceDataType referencedDataTypeComponentName(String referencedDataTypeComponentName) {
        this.referencedDataTypeComponentName = referencedDataTypeComponentName;
        return this;
    }

    /**
     * With name null and referencedDataTypeName "Pet", this gives "Pet".
     */
    @Override
    public String getNameOrReferenceTargetName() {
        return name != null ? name : referencedDataTypeName;
    }
}

package com.obletix.definitions.rwadef4.types;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice among referenced types, at least one of which a value matches.
 */
public class AnyofDataType extends DataType<Object> {

    /**
     * JSON references of the composed types.
     */
    public List<String> anyOf = new ArrayList<>();

    public AnyofDataType() {
        super("anyOf");
    }
}

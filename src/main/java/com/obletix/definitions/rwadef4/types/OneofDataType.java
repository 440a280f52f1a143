package com.obletix.definitions.rwadef4.types;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice among referenced types, exactly one of which a value matches.
 */
public class OneofDataType extends DataType<Object> {

    /**
     * JSON references of the composed types.
     */
    public List<String> oneOf = new ArrayList<>();

    public OneofDataType() {
        super("oneOf");
    }
}

package com.obletix.definitions.rwadef4.types;

/**
 * Access restrictions of a property of a user-defined type.
 */
public enum Restrictions {
    NONE,
    READ_ONLY,
    WRITE_ONLY
}

package com.obletix.definitions.rwadef4.utils;

/**
 * Formats of integer and number data types.
 */
public enum NumberFormat {
    INT8,
    INT16,
    INT32,
    INT64,
    FLOAT,
    DOUBLE
}

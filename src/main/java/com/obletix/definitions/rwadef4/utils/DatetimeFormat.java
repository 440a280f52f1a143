package com.obletix.definitions.rwadef4.utils;

/**
 * Formats of datetime data types.
 */
public enum DatetimeFormat {
    RFC3339,
    RFC2616
}

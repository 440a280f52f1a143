package com.obletix.definitions.utils.utilitary;

/**
 * Null-safe unboxing.
 */
public final class Unboxers {

    private Unboxers() {
        // only static methods
    }

    /**
     * @return false for null
     */
    public static boolean unboxBoolean(Boolean value) {
        return Boolean.TRUE.equals(value);
    }
}

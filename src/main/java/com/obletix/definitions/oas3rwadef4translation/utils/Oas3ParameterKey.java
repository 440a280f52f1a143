/*
 * A value key that pairs an OAS3 parameter's location with its name and can only be built through
 * of. equals and hashCode both cover the two fields, so a query and a header parameter with the
 * same name are different keys. A null name is allowed, and two keys with null names and the same
 * type are equal.
 */
package com.obletix.definitions.oas3rwadef4translation.utils;

import java.util.Objects;

/**
 * Identifies an OAS3 parameter by its location and name.
 */
public final class Oas3ParameterKey {

    private final Oas3ParameterType type;
    private final String name;

    private Oas3ParameterKey(Oas3ParameterType type, String name) {
        this.type = type;
        this.name = name;
    }

    public static Oas3ParameterKey of(Oas3ParameterType type, String name) {
        return new Oas3ParameterKey(type, name);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Oas3ParameterKey)) {
            return false;
        }
        Oas3ParameterKey that = (Oas3ParameterKey) other;
        // Objects.equals lets two null names match, which == or name.equals would not.
        return type == that.type && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name);
    }

    @Override
    public String toString() {
        return "Oas3ParameterKey{type=" + type + ", name=" + name + "}";
    }
}

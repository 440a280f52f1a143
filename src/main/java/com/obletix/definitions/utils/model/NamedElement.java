package com.obletix.definitions.utils.model;

/**
 * An element of a definition that carries a name.
 */
public interface NamedElement {

    String getName();
}

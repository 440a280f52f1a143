package com.obletix.definitions.rwadef4.references;

/**
 * The outcome of a reference resolution: the element reached.
 */
public class ReferenceChain {

    /** The element the last reference followed points at. */
    public final Object target;

    public ReferenceChain(Object target) {
        this.target = target;
    }
}

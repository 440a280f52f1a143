package com.obletix.definitions.rwadef4.references;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The outcome of a reference resolution: the references followed, in order, and the element reached.
 */
public class ReferenceChain {

    /** The JSON references followed, from the first one to the one that gives the target. */
    public final List<String> references;

    /** The element the last reference points at. */
    public final Object target;

    public ReferenceChain(List<String> references, Object target) {
        this.references = Collections.unmodifiableList(new ArrayList<>(references));
        this.target = target;
    }

    @Override
    public String toString() {
        return "ReferenceChain" + references + " -> " + target;
    }
}

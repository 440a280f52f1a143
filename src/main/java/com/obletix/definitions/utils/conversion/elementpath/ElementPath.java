/*
 * Models a path as an immutable list of unescaped fragments. The constructors copy their input
 * into an unmodifiable list, and resolve returns a new path instead of changing this one. It
 * converts to and from JSON reference text through JsonReference, which escapes and unescapes the
 * fragments, so a fragment that contains a slash survives the round trip.
 */
package com.obletix.definitions.utils.conversion.elementpath;

import com.obletix.definitions.utils.jsonreferences.JsonReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * An immutable path to an element of a definition, as a list of fragments. It is the path that a warning carries.
 */
public class ElementPath {

    private final List<String> fragments;

    public ElementPath(String... fragments) {
        this(Arrays.asList(fragments));
    }

    private ElementPath(List<String> fragments) {
        this.fragments = Collections.unmodifiableList(new ArrayList<>(fragments));
    }

    /**
     * Throws IllegalArgumentException for text that is not a local JSON reference, as
     * JsonReference.parse does.
     */
    public static ElementPath fromJsonReference(String jsonReference) {
        return new ElementPath(JsonReference.parse(jsonReference).getFragments());
    }

    public ElementPath resolve(String fragment) {
        List<String> newFragments = new ArrayList<>(fragments);
        newFragments.add(fragment);
        return new ElementPath(newFragments);
    }

    /**
     * Adds the fragment and then the index as text, e.g. resolve("items", 2) on #/a gives
     * #/a/items/2.
     */
    public ElementPath resolve(String fragment, int index) {
        return resolve(fragment).resolve(String.valueOf(index));
    }

    public String toJsonReference() {
        return new JsonReference(fragments.toArray(new String[0])).toString();
    }

    /**
     * @return true when the given path is a strict prefix of this one
     */
    public boolean isChildOf(ElementPath parent) {
        // The size test rules out equal paths, so no path is a child of itself.
        return parent.fragments.size() < fragments.size()
            && fragments.subList(0, parent.fragments.size()).equals(parent.fragments);
    }

    public List<String> getFragments() {
        return fragments;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ElementPath && fragments.equals(((ElementPath) other).fragments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fragments);
    }

    @Override
    public String toString() {
        return toJsonReference();
    }
}

package com.obletix.definitions.utils.jsonreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * A local JSON reference (a JSON pointer in a URI fragment), such as {@code #/components/schemas/Pet}.
 */
public class JsonReference {

    private static final String ROOT = "#";

    private final List<String> fragments;

    public JsonReference(String... fragments) {
        this(Arrays.asList(fragments));
    }

    private JsonReference(List<String> fragments) {
        this.fragments = Collections.unmodifiableList(new ArrayList<>(fragments));
    }

    /**
     * @throws IllegalArgumentException when the text is not a local JSON reference
     */
    public static JsonReference parse(String jsonReference) {
        if (jsonReference == null || !(jsonReference.equals(ROOT) || jsonReference.startsWith(ROOT + "/"))) {
            throw new IllegalArgumentException("Not a local JSON reference: " + jsonReference);
        }
        if (jsonReference.equals(ROOT)) {
            return new JsonReference();
        }
        return new JsonReference(Arrays.stream(jsonReference.substring(2).split("/", -1))
            .map(JsonReference::unescape)
            .collect(Collectors.toList()));
    }

    public JsonReference resolve(String fragment) {
        List<String> newFragments = new ArrayList<>(fragments);
        newFragments.add(fragment);
        return new JsonReference(newFragments);
    }

    public Optional<String> getLastUnescapedFragment() {
        return fragments.isEmpty() ? Optional.empty() : Optional.ofNullable(fragments.get(fragments.size() - 1));
    }

    public List<String> getFragments() {
        return fragments;
    }

    private static String escape(String fragment) {
        return fragment.replace("~", "~0").replace("/", "~1");
    }

    private static String unescape(String fragment) {
        return fragment.replace("~1", "/").replace("~0", "~");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JsonReference && fragments.equals(((JsonReference) other).fragments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fragments);
    }

    @Override
    public String toString() {
        return fragments.stream()
            .map(fragment -> "/" + escape(String.valueOf(fragment)))
            .collect(Collectors.joining("", ROOT, ""));
    }
}

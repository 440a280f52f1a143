package com.obletix.definitions.utils.jsonreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A local JSON reference (a JSON pointer in a URI fragment), such as {@code #/components/schemas/Pet}. It keeps its
 * fragments escaped as in the pointer: {@code ~1} for {@code /}, {@code ~0} for {@code ~}.
 */
public class JsonReference {

    private static final String ROOT = "#";

    private static final Pattern INVALID_ESCAPE = Pattern.compile("~(?![01])");

    private final List<String> escapedFragments;

    /**
     * @param fragments the unescaped fragments
     */
    public JsonReference(String... fragments) {
        this(Arrays.stream(fragments).map(JsonReference::escape).collect(Collectors.toList()));
    }

    private JsonReference(List<String> escapedFragments) {
        this.escapedFragments = Collections.unmodifiableList(new ArrayList<>(escapedFragments));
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
        return new JsonReference(Arrays.asList(jsonReference.substring(2).split("/", -1)));
    }

    public JsonReference resolve(String fragment) {
        List<String> newFragments = new ArrayList<>(escapedFragments);
        newFragments.add(escape(fragment));
        return new JsonReference(newFragments);
    }

    /**
     * @return the last fragment unescaped; empty for the root, or when the fragment holds a {@code ~} that is not an escape
     */
    public Optional<String> getLastUnescapedFragment() {
        return escapedFragments.isEmpty()
            ? Optional.empty()
            : Optional.of(escapedFragments.get(escapedFragments.size() - 1))
                .filter(fragment -> !INVALID_ESCAPE.matcher(fragment).find())
                .map(JsonReference::unescape);
    }

    /**
     * @return the unescaped fragments
     */
    public List<String> getFragments() {
        return escapedFragments.stream().map(JsonReference::unescape).collect(Collectors.toList());
    }

    private static String escape(String fragment) {
        return String.valueOf(fragment).replace("~", "~0").replace("/", "~1");
    }

    private static String unescape(String fragment) {
        return fragment.replace("~1", "/").replace("~0", "~");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JsonReference && escapedFragments.equals(((JsonReference) other).escapedFragments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(escapedFragments);
    }

    @Override
    public String toString() {
        return escapedFragments.stream().collect(Collectors.joining("/" , ROOT + (escapedFragments.isEmpty() ? "" : "/"), ""));
    }
}

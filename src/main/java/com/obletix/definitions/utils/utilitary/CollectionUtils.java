package com.obletix.definitions.utils.utilitary;

import java.util.Collection;
import java.util.Optional;

/**
 * Reads elements of collections.
 */
public final class CollectionUtils {

    private CollectionUtils() {
        // only static methods
    }

    /**
     * @return the first element in the collection's order, empty for an empty collection or a null first element
     */
    public static <T> Optional<T> first(Collection<T> collection) {
        return collection.stream().findFirst();
    }
}

package com.obletix.definitions.oas3rwadef4translation.utils;

import io.swagger.v3.oas.models.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to manage the path variables for a resource.
 * <p>
 * The purpose is to ignore all the path parameters declared on the first operation defined for a resource path.
 */
public class ResourcePathVariablesHelper {

    public final List<String> ignoredPathVariablesFromFirstOperation = new ArrayList<>();
    public Operation firstResourceOperation;

    /**
     * @param operation The {@link Operation} to check if it is the first operation defined for the resource path.
     * @return {@code true} if the specified {@link Operation} is the first operation for this resource path,
     * else {@code false}.
     */
    public boolean isFirstResourceOperation(Operation operation) {
        return firstResourceOperation == operation;
    }
}

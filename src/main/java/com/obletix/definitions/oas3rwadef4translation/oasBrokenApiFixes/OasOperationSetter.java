/*
 * Places an OAS Operation on a PathItem in the slot for an rwadef HTTP method. Each constant pairs
 * a Method value with the PathItem setter for that verb, and setOperation finds the constant by
 * identity and calls its setter, so the PathItem is changed in place.
 */
package com.obletix.definitions.oas3rwadef4translation.oasBrokenApiFixes;

import com.obletix.definitions.rwadef4.utils.Method;

import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;

import java.util.Arrays;
import java.util.function.BiConsumer;

public enum OasOperationSetter {

        GET(Method.GET, PathItem::get),
        POST(Method.POST, PathItem::post),
        PUT(Method.PUT, PathItem::put),
        DELETE(Method.DELETE, PathItem::delete),
        PATCH(Method.PATCH, PathItem::patch),
        HEAD(Method.HEAD, PathItem::head),
        OPTIONS(Method.OPTIONS, PathItem::options);

        private final Method rwadefMethod;
        /**
         * A fluent setter such as PathItem::get returns the PathItem, but as a BiConsumer that
         * return value is dropped and only the side effect of setting the operation is kept.
         */
        private final BiConsumer<PathItem, Operation> pathItemOperationSetter;

        OasOperationSetter(Method rwadefMethod, BiConsumer<PathItem, Operation> pathItemOperationSetter) {
            this.rwadefMethod = rwadefMethod;
            this.pathItemOperationSetter = pathItemOperationSetter;
        }

        private void setOperationOnPathItem(PathItem pathItem, Operation operation) {
            pathItemOperationSetter.accept(pathItem, operation);
        }

        public static void setOperation(PathItem pathItem, Operation operation, Method method) {
            // A Method with no constant in this enum ends in an IllegalArgumentException that
            // names the verb.
            Arrays.stream(OasOperationSetter.values())
                    .filter(operationSetter -> operationSetter.rwadefMethod == method)
                    .findFirst()
                    .map(operationSetter -> {
                        operationSetter.setOperationOnPathItem(pathItem, operation);
                        // Returning true makes the Optional non-empty, so orElseThrow fires only
                        // when no constant matched.
                        return true;
                    })
                    .orElseThrow(() -> new IllegalArgumentException(String.format("Can't find an OAS PathItem setter for HTTP verb %s", method.name())));

        }
}

/*
 * Wraps the deserializer Jackson builds for OpenAPI, so that each document is rewritten right
 * after it is read. Parameter references of the form #/components/parameters/X and path item
 * references of the form #/paths/X are replaced by copies of their targets. A copy is made by
 * turning the target into a JSON tree with the original mapper, adding the x-original-ref field
 * that holds the reference, and reading the tree back. The inlining module is registered on a copy
 * of the mapper, so the mapper passed in keeps reading without inlining. References whose target
 * is missing stay as they were.
 */
package com.obletix.definitions.openapi30.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.std.DelegatingDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obletix.definitions.utils.jsonreferences.JsonReference;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.Paths;
import io.swagger.v3.oas.models.parameters.Parameter;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Inlines, in an OpenAPI 3.0 document just read, the parameter references to existing parameter components and the
 * path item references to other path items, saving each reference under the {@code x-original-ref} extension of the
 * copy. References that lead nowhere are left as they are.
 */
final class OpenApi30ReferenceInliner {

    private final ObjectMapper mapper;

    private OpenApi30ReferenceInliner(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * A copy of the mapper that inlines those references in each OpenAPI document it reads.
     */
    static ObjectMapper inliningCopyOf(ObjectMapper mapper) {
        OpenApi30ReferenceInliner inliner = new OpenApi30ReferenceInliner(mapper);
        // copy() keeps the caller's mapper free of the module. The inliner itself holds the
        // original mapper for its tree round trips.
        return mapper.copy().registerModule(new SimpleModule("OpenApi30ReferenceInlining").setDeserializerModifier(new BeanDeserializerModifier() {
            @Override
            public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDescription, JsonDeserializer<?> deserializer) {
                // Only the OpenAPI root deserializer is wrapped, so inline runs once per document,
                // after the whole tree has been built.
                return beanDescription.getBeanClass() == OpenAPI.class ? inliner.new InliningDeserializer(deserializer) : deserializer;
            }
        }));
    }

    private void inline(OpenAPI openApi) throws IOException {
        Paths paths = openApi.getPaths();
        if (paths == null) {
            return;
        }
        // With no components or no parameter components, an empty map makes every parameter
        // reference resolve to nothing, and the references stay.
        Map<String, Parameter> parameterComponents = Optional.ofNullable(openApi.getComponents())
            .map(Components::getParameters)
            .orElse(new HashMap<>());
        for (PathItem pathItem : paths.values()) {
            inlineParameters(pathItem.getParameters(), parameterComponents);
            // readOperations lists only the operations the path item defines, so methods without
            // an operation are skipped.
            for (Operation operation : pathItem.readOperations()) {
                inlineParameters(operation.getParameters(), parameterComponents);
            }
        }
        // Targets are looked up in this snapshot of the original path items, not in the map being
        // updated. A reference to a path item that is itself a reference therefore copies that
        // unresolved item, whatever the iteration order.
        Map<String, PathItem> pathItems = new HashMap<>(paths);
        for (Map.Entry<String, PathItem> entry : paths.entrySet()) {
            String ref = entry.getValue().get$ref();
            Optional<PathItem> target = targetName(ref, "paths").map(pathItems::get);
            if (target.isPresent()) {
                // setValue replaces the value in place without structurally changing the map, so
                // iterating entrySet goes on without a ConcurrentModificationException.
                entry.setValue(copy(target.get(), PathItem.class, ref));
            }
        }
    }

    private void inlineParameters(List<Parameter> parameters, Map<String, Parameter> parameterComponents) throws IOException {
        if (parameters == null) {
            return;
        }
        // An index loop is used because list items are replaced with set while the loop runs.
        for (int index = 0; index < parameters.size(); index++) {
            String ref = parameters.get(index).get$ref();
            Optional<Parameter> component = targetName(ref, "components", "parameters").map(parameterComponents::get);
            if (component.isPresent()) {
                parameters.set(index, copy(component.get(), Parameter.class, ref));
            }
        }
    }

    private <T> T copy(T element, Class<T> elementClass, String ref) throws IOException {
        ObjectNode tree = mapper.valueToTree(element);
        // The reference is written as a top-level field of the tree, so it overwrites any
        // x-original-ref the target already carried.
        tree.put(OpenApi30References.ORIGINAL_REFERENCE_EXTENSION, ref);
        return mapper.treeToValue(tree, elementClass);
    }

    /**
     * The name that a local reference gives right under the parents, e.g. {@code X} for {@code #/components/parameters/X}.
     */
    private static Optional<String> targetName(String ref, String... parents) {
        // Only local references starting with "#/" qualify; other references, and a null one, give
        // empty.
        if (ref == null || !ref.startsWith("#/")) {
            return Optional.empty();
        }
        JsonReference reference = JsonReference.parse(ref);
        List<String> fragments = reference.getFragments();
        // The fragments must be exactly the parents followed by one name. A reference with fewer
        // or more fragments under the same parents gives empty.
        return fragments.size() == parents.length + 1 && fragments.subList(0, parents.length).equals(Arrays.asList(parents))
            ? reference.getLastUnescapedFragment()
            : Optional.empty();
    }

    /**
     * This is an inner class so that deserialize can call inline on the inliner that created it.
     */
    private final class InliningDeserializer extends DelegatingDeserializer {

        private static final long serialVersionUID = 1L;

        InliningDeserializer(JsonDeserializer<?> deserializer) {
            super(deserializer);
        }

        @Override
        protected JsonDeserializer<?> newDelegatingInstance(JsonDeserializer<?> newDelegatee) {
            return new InliningDeserializer(newDelegatee);
        }

        @Override
        public Object deserialize(JsonParser parser, DeserializationContext context) throws IOException {
            Object openApi = super.deserialize(parser, context);
            // The cast holds because the modifier wraps only the deserializer for OpenAPI.
            inline((OpenAPI) openApi);
            return openApi;
        }
    }
}

package com.obletix.definitions.utils.jsonreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves a {@link JsonReference} against an object tree made of maps, lists and objects with public fields.
 */
public final class JsonReferences {

    private JsonReferences() {
        // only static methods
    }

    /**
     * @param root          the object the reference starts from
     * @param reference     the reference to follow
     * @param expectedType  the type the target must have, or null for any
     * @param mapKeyAdapter gives the key of a map from a fragment (a null key is a miss)
     * @return the target, or empty when a fragment leads nowhere
     */
    public static Optional<Object> resolve(Object root, JsonReference reference, @Nullable Class<?> expectedType,
                                           BiFunction<Map<?, ?>, String, Object> mapKeyAdapter) {
        Object current = root;
        for (String fragment : reference.getFragments()) {
            if (current == null) {
                return Optional.empty();
            }
            current = resolveFragment(current, fragment, mapKeyAdapter);
        }
        return Optional.ofNullable(current).filter(target -> expectedType == null || expectedType.isInstance(target));
    }

    private static Object resolveFragment(Object current, String fragment, BiFunction<Map<?, ?>, String, Object> mapKeyAdapter) {
        if (current instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) current;
            Object key = mapKeyAdapter.apply(map, fragment);
            return key == null ? null : map.get(key);
        }
        if (current instanceof List) {
            List<?> list = (List<?>) current;
            try {
                int index = Integer.parseInt(fragment);
                return index >= 0 && index < list.size() ? list.get(index) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        try {
            Field field = current.getClass().getField(fragment);
            return Modifier.isStatic(field.getModifiers()) ? null : field.get(current);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }
}

package com.obletix.definitions.utils.naming;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Gives conflict-free names to elements that share a {@link NameConflictZone}, in three passes: the first records the
 * names, the second computes each element's name, the third builds the references to the renamed elements.
 */
public class RenamingRegistry {

    /** Per zone: each name with the JSON reference of the first element recorded under it. */
    private final Map<NameConflictZone, Map<String, String>> firstOwnerByNameByZone = new HashMap<>();

    /** Per zone: every name that is recorded or given. */
    private final Map<NameConflictZone, Set<String>> takenNamesByZone = new HashMap<>();

    /** The name that the second pass gave to each JSON reference. */
    private final Map<String, String> computedNameByJsonReference = new LinkedHashMap<>();

    private RenamingRegistry() {
    }

    public static RenamingRegistry initializeRenamingRegistry() {
        return new RenamingRegistry();
    }

    /**
     * First pass: records that the element at the given JSON reference is named so in the zone.
     */
    public void firstPassRegisterName(NameConflictZone zone, String name, String jsonReference) {
        firstOwnerByNameByZone.computeIfAbsent(zone, key -> new HashMap<>()).putIfAbsent(name, jsonReference);
        takenNamesByZone.computeIfAbsent(zone, key -> new HashSet<>()).add(name);
    }

    /**
     * Second pass: the first element recorded under a name keeps it; any other one gets the name followed by the lowest
     * number not taken in the zone, and {@code onRename} is called with the conflicting and the new name.
     *
     * @param jsonReferenceBuilder builds the reference to an element from its name (the third pass takes its own)
     * @return the conflict-free name of the element
     */
    public String secondPassComputeConflictFreeName(NameConflictZone zone, String name, String jsonReference,
                                                    Function<String, String> jsonReferenceBuilder,
                                                    BiConsumer<String, String> onRename) {
        String computedName = computedNameByJsonReference.get(jsonReference);
        if (computedName != null) {
            return computedName;
        }
        Map<String, String> firstOwnerByName = firstOwnerByNameByZone.computeIfAbsent(zone, key -> new HashMap<>());
        Set<String> takenNames = takenNamesByZone.computeIfAbsent(zone, key -> new HashSet<>());
        String firstOwner = firstOwnerByName.putIfAbsent(name, jsonReference);
        takenNames.add(name);
        if (name == null || firstOwner == null || firstOwner.equals(jsonReference)) {
            computedName = name;
        } else {
            int suffix = 1;
            while (takenNames.contains(name + suffix)) {
                suffix++;
            }
            computedName = name + suffix;
            takenNames.add(computedName);
            onRename.accept(name, computedName);
        }
        computedNameByJsonReference.put(jsonReference, computedName);
        return computedName;
    }

    /**
     * Third pass: builds the reference to the element at the given JSON reference from the name that the second pass
     * gave it, or from the given name when the second pass gave none.
     */
    public String thirdPassComputeNewJsonReference(String name, String jsonReference,
                                                   Function<String, String> jsonReferenceBuilder) {
        return jsonReferenceBuilder.apply(computedNameByJsonReference.getOrDefault(jsonReference, name));
    }
}

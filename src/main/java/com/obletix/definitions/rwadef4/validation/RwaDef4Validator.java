package com.obletix.definitions.rwadef4.validation;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.technical.SectionElement;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Tidies a RWADEF4 definition once an import has built it.
 */
public final class RwaDef4Validator {

    private RwaDef4Validator() {
    }

    /**
     * Appends to the contract's unsorted element order the JSON references of its types, resources and texts (in that order,
     * model order) that belong to no section, leaving out references already there.
     */
    public static void cleanAfterImport(Definition definition) {
        Set<String> unsortedReferences = new LinkedHashSet<>(definition.contract.unsortedElementOrder);
        Stream.of(
                sectionElements(definition.contract.types),
                sectionElements(definition.contract.resources),
                sectionElements(definition.contract.texts))
              .flatMap(stream -> stream)
              .filter(element -> element.getSection() == null)
              .map(SectionElement::getJsonReference)
              .filter(unsortedReferences::add)
              .forEach(definition.contract.unsortedElementOrder::add);
    }

    private static Stream<SectionElement> sectionElements(Map<?, ? extends SectionElement> elements) {
        return elements.values().stream().map(element -> (SectionElement) element);
    }
}

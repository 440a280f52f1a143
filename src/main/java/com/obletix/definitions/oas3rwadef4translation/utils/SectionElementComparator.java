package com.obletix.definitions.oas3rwadef4translation.utils;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Section;
import com.obletix.definitions.rwadef4.technical.SectionElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SectionElementComparator implements Comparator<SectionElement> {

    private final Comparator<SectionElement> comparator;

    private SectionElementComparator(Definition definition) {
        // Collect the order of the unsorted elements, followed by the element order of each section
        List<String> elementsOrder =
                new ArrayList<>(definition.contract.unsortedElementOrder);
        for (Section section : definition.contract.sections.values()) {
            elementsOrder.addAll(section.elementOrder);
        }

        // Sort elements based on the position of their JSON reference in the collected order
        this.comparator = Comparator.comparing(sectionElement -> elementsOrder.indexOf(sectionElement.getJsonReference()));
    }

    public static SectionElementComparator forDefinition(Definition definition) {
        return new SectionElementComparator(definition);
    }

    @Override
    public int compare(SectionElement child1, SectionElement child2) {
        return comparator.compare(child1, child2);
    }
}

package com.obletix.definitions.rwadef4;

import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of section elements, which keeps their JSON references in display order.
 */
public class Section extends AbstractDefinitionElement {

    public String name;

    public String description;

    public List<String> elementOrder = new ArrayList<>();

    public Section name(String name) {
        this.name = name;
        return this;
    }

    @Override
    protected String getFunctionalName() {
        return name;
    }
}

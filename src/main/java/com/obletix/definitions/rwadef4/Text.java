/*
 * A titled documentation text with the JSON reference of its section, which may be null.
 * getSection and setSection read and write that single field, and the title serves as the
 * functional name.
 */
package com.obletix.definitions.rwadef4;

import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;
import com.obletix.definitions.rwadef4.technical.SectionElement;

/**
 * A free documentation text of the contract, possibly in a section.
 */
public class Text extends AbstractDefinitionElement implements SectionElement {

    public String title;

    public String content;

    public String section;

    @Override
    public String getSection() {
        return section;
    }

    @Override
    public void setSection(String sectionJsonReference) {
        this.section = sectionJsonReference;
    }

    @Override
    protected String getFunctionalName() {
        return title;
    }
}

package com.obletix.definitions.rwadef4.technical;

/**
 * An element that can be sorted into a Section (data types, resources and texts).
 */
public interface SectionElement extends DefinitionElement {

    /**
     * @return the section's name until it is linked, then the section's JSON reference
     */
    String getSection();

    void setSection(String sectionJsonReference);
}

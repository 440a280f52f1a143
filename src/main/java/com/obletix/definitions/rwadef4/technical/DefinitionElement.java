package com.obletix.definitions.rwadef4.technical;

/**
 * A node of the RWADEF4 element tree, addressable by a JSON reference.
 */
public interface DefinitionElement {

    /**
     * @return "#" for the Definition, else the parent's reference, "/" and this element's escaped fragment
     */
    String getJsonReference();

    /**
     * @return the element holding this one, null for the Definition
     */
    DefinitionElement getParent();
}

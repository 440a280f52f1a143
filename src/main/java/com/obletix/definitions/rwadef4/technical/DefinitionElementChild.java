package com.obletix.definitions.rwadef4.technical;

import com.obletix.definitions.utils.conversion.elementpath.ElementPath;

/**
 * An element of the tree that has a parent and a technical path fragment.
 */
public interface DefinitionElementChild extends DefinitionElement {

    /**
     * @return the parent's functional path resolved with this element's readable name, or with its fragment when it has none
     */
    ElementPath getFunctionalPath();

    /**
     * @return the field name, or the UUID string for an element of a {@link UuidMap}
     */
    String getTechnicalPathFragment();

    /**
     * Sets both the parent and the technical path fragment of this element.
     */
    void linkToParent(DefinitionElement parent, String technicalPathFragment);
}

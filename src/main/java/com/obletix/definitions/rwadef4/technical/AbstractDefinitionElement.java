package com.obletix.definitions.rwadef4.technical;

import com.obletix.definitions.utils.conversion.elementpath.ElementPath;

/**
 * Base of the model classes: holds the parent and the technical path fragment in private fields.
 */
public abstract class AbstractDefinitionElement implements DefinitionElementChild {

    private DefinitionElement parent;

    private String technicalPathFragment;

    @Override
    public String getJsonReference() {
        return ElementLinks.childJsonReference(parent, technicalPathFragment);
    }

    @Override
    public DefinitionElement getParent() {
        return parent;
    }

    @Override
    public ElementPath getFunctionalPath() {
        return ElementLinks.childFunctionalPath(parent, getFunctionalName(), technicalPathFragment);
    }

    @Override
    public String getTechnicalPathFragment() {
        return technicalPathFragment;
    }

    @Override
    public void linkToParent(DefinitionElement parent, String technicalPathFragment) {
        this.parent = parent;
        this.technicalPathFragment = technicalPathFragment;
    }

    /**
     * @return the readable name that the functional path shows for this element; null to use the fragment
     */
    protected String getFunctionalName() {
        return null;
    }

    /**
     * Links the child (when not null) to this element under the fragment.
     *
     * @return the child
     */
    protected <E extends DefinitionElementChild> E link(E child, String fragment) {
        if (child != null) {
            child.linkToParent(this, fragment);
        }
        return child;
    }
}

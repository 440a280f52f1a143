package com.obletix.definitions.rwadef4;

import com.obletix.definitions.rwadef4.technical.DefinitionElement;

/**
 * Root of an RWADEF4 API definition: its info, contract and components.
 */
public class Definition implements DefinitionElement {

    public Info info;

    public Contract contract;

    public Components components;

    /**
     * Creates a definition whose info, contract and components are created and linked.
     */
    public Definition() {
        this.info = new Info();
        this.info.linkToParent(this, "info");
        this.contract = new Contract();
        this.contract.linkToParent(this, "contract");
        this.components = new Components();
        this.components.linkToParent(this, "components");
    }

    public static Definition newDefinition() {
        return new Definition();
    }

    @Override
    public String getJsonReference() {
        return "#";
    }

    @Override
    public DefinitionElement getParent() {
        return null;
    }
}

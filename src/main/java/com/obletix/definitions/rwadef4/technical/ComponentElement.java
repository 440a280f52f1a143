package com.obletix.definitions.rwadef4.technical;

/**
 * An element that can be declared as a named component.
 */
public interface ComponentElement {

    String getComponentName();
}

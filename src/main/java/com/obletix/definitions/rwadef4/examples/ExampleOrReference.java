package com.obletix.definitions.rwadef4.examples;

import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;

/**
 * An example of a data type: an inline Example or an ExampleReference to a component example.
 */
public interface ExampleOrReference extends DefinitionElementChild {
}

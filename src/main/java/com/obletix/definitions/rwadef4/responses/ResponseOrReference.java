package com.obletix.definitions.rwadef4.responses;

import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;

/**
 * A response of an operation: an inline Response or a ResponseReference to a component response.
 */
public interface ResponseOrReference extends DefinitionElementChild {
}

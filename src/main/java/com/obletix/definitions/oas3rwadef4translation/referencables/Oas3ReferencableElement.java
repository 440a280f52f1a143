/*
 * Common base that holds one wrapped OAS 3 model object and declares the accessors that subclasses
 * map onto it. The functional name prefers the component name and falls back to the plain name.
 */
package com.obletix.definitions.oas3rwadef4translation.referencables;

import com.google.common.base.MoreObjects;

import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.media.Schema;

import java.util.Map;

public abstract class Oas3ReferencableElement<T> {

	final T element;

	Oas3ReferencableElement(T element) {
		this.element = element;
	}

	public abstract String get$ref();

	public abstract Map<String, Object> getExtensions();

	public abstract Schema getSchema();

	public abstract String getName();

	public abstract String getComponentName();

	public abstract String getDescription();

	public abstract Boolean getRequired();

	public abstract Map<String, Example> getExamples();

	public abstract Object getExample();

	/**
	 * Guava's firstNonNull throws NullPointerException when both names are null, and it also
	 * throws whenever a subclass's getComponentName throws.
	 */
	public String getFunctionalName() {
		return MoreObjects.firstNonNull(getComponentName(), getName());
	}

	public T getOAS3Element() {
		return element;
	}

}

/*
 * Adapts an OAS 3 Header to the common referencable-element accessors, delegating reference,
 * extensions, schema, description, required flag and examples to the wrapped header. The name is
 * supplied at wrap time; wrap leaves the component name null, while wrapComponent stores the same
 * string as both name and component name.
 */
package com.obletix.definitions.oas3rwadef4translation.referencables;

import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.headers.Header;
import io.swagger.v3.oas.models.media.Schema;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class Oas3Header extends Oas3ReferencableElement<Header> {

	private final String name;
	private final String componentName;

	private Oas3Header(String name, Header element, @Nullable String componentName) {
		super(element);
		this.name = name;
		this.componentName = componentName;
	}

	@Override
	public String get$ref() {
		return element.get$ref();
	}

	@Override
	public Map<String, Object> getExtensions() {
		return element.getExtensions();
	}

	@Override
	public Schema getSchema() {
		return element.getSchema();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getComponentName() {
		return componentName;
	}

	@Override
	public String getDescription() {
		return element.getDescription();
	}

	@Override
	public Boolean getRequired() {
		return element.getRequired();
	}

	@Override
	public Map<String, Example> getExamples() {
		return element.getExamples();
	}

	@Override
	public Object getExample() {
		return element.getExample();
	}

	public static Oas3Header wrap(String name, Header element) {
		return new Oas3Header(name, element, null);
	}

	/**
	 * Name and component name are the same string here, so getFunctionalName returns it; for wrap,
	 * getFunctionalName falls back to the plain name.
	 */
	public static Oas3Header wrapComponent(String componentName, Header element) {
		return new Oas3Header(componentName, element, componentName);
	}

}

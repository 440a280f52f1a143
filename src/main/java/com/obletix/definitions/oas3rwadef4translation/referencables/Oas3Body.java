/*
 * Adapts an OAS 3 MediaType, plus a required flag held beside it, to the common
 * referencable-element accessors. Schema, examples and example are read from the media type. The
 * reference, extension, name and component-name accessors throw UnsupportedOperationException,
 * because a body offers none of them.
 */
package com.obletix.definitions.oas3rwadef4translation.referencables;

import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;

import java.util.Map;
import java.util.Optional;

public class Oas3Body extends Oas3ReferencableElement<MediaType> {

	/**
	 * Supplied by the caller at wrap time and returned unchanged by getRequired; as a boxed
	 * Boolean it may be null.
	 */
	private final Boolean required;

	private Oas3Body(MediaType element, Boolean required) {
		super(element);
		this.required = required;
	}

	@Override
	public String get$ref() {
		throw new UnsupportedOperationException(String.format("Method get$ref is not supported in %s", getClass().getSimpleName()));
	}

	@Override
	public Map<String, Object> getExtensions() {
		throw new UnsupportedOperationException(String.format("Method getExtensions is not supported in %s", getClass().getSimpleName()));
	}

	@Override
	public Schema getSchema() {
		return element.getSchema();
	}

	@Override
	public String getName() {
		throw new UnsupportedOperationException(String.format("Method getName is not supported in %s", getClass().getSimpleName()));
	}

	/**
	 * Throws, so the inherited getFunctionalName, which asks for the component name first, also
	 * throws for a body.
	 */
	@Override
	public String getComponentName() {
		throw new UnsupportedOperationException(String.format("Method getComponentName is not supported in %s", getClass().getSimpleName()));
	}

	@Override
	public String getDescription() {
		// The description is taken from the schema, not the media type: a null schema, or a schema
		// without a description, yields null.
		return Optional.ofNullable(element.getSchema())
				.map(Schema::getDescription)
				.orElse(null);
	}

	@Override
	public Boolean getRequired() {
		return required;
	}

	@Override
	public Map<String, Example> getExamples() {
		return element.getExamples();
	}

	@Override
	public Object getExample() {
		return element.getExample();
	}

	public static Oas3Body wrap(MediaType element, Boolean required) {
		return new Oas3Body(element, required);
	}


}

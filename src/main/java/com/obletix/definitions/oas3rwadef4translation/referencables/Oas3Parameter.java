/*
 * Adapts an OAS 3 Parameter to the common element accessors and classifies it once, at
 * construction, with Oas3ParameterType.from and the whole definition. That type picks the segment
 * that getFunctionalPath places between the parent path and the functional name. wrap creates an
 * inline parameter with no component name; wrapComponent records one, which then takes precedence
 * over the parameter's own name.
 */
package com.obletix.definitions.oas3rwadef4translation.referencables;

import com.obletix.definitions.oas3rwadef4translation.utils.Oas3ParameterType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class Oas3Parameter extends Oas3ReferencableElement<Parameter> {

	public static final String JSON_REFERENCE_FRAGMENT_PARAMETERS = "parameters";

	private final Oas3ParameterType type;
	private final String componentName;

	private Oas3Parameter(OpenAPI definition, Parameter element, @Nullable String componentName) {
		super(element);
		// Computed eagerly, so the definition is used only during construction and is not kept.
		this.type = Oas3ParameterType.from(definition, element);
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
		return element.getName();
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

	public Oas3ParameterType getType() {
		return type;
	}

	/**
	 * Example: for parent path p and an inline query parameter named limit, this resolves
	 * "queryParameters" then "limit" against p; for a component named Page, the last segment is
	 * Page instead of the parameter's name.
	 */
	public ElementPath getFunctionalPath(ElementPath parentFunctionalPath) {
		return parentFunctionalPath
				.resolve(getTypeFunctionalPathToken())
				.resolve(getFunctionalName());
	}

	private String getTypeFunctionalPathToken() {
		switch (getType()) {
			case PATH_VARIABLE:
				return "pathVariables";
			case COOKIE:
				return "cookies";
			case QUERY_PARAMETER:
				return "queryParameters";
			case HEADER:
				return "headers";
			default:
				// Any other type has no path segment, so getFunctionalPath fails for it.
				throw new IllegalArgumentException("Unexpected OAS 3 parameter type: " + getType());
		}
	}

	public static Oas3Parameter wrap(OpenAPI definition, Parameter element) {
		return new Oas3Parameter(definition, element, null);
	}

	public static Oas3Parameter wrapComponent(OpenAPI definition, String componentName, Parameter element) {
		return new Oas3Parameter(definition, element, componentName);
	}

}

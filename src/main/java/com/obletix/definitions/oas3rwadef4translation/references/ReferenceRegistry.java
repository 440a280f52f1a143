/*
 * Collects OAS 3 references during translation and resolves them in a second pass against the
 * finished definition. Callers register each pending reference with its holder, a listener and a
 * kind, and record response mappings and conflicting header names as they appear.
 * resolveAndConvertReferences first fills name-keyed caches from the built definition. It then
 * resolves the pending references in registration order and tells each listener either the
 * target's JSON reference or why resolution failed. Response mappings must be registered before
 * resolution, because the response cache is not filled from the definition.
 */
package com.obletix.definitions.oas3rwadef4translation.references;

import com.obletix.definitions.oas3rwadef4translation.references.listeners.ReferenceValidationListener;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.examples.ExampleReference;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseReference;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReferenceRegistry {

	/**
	 * matches() requires the whole string to fit, so only local references starting with '#'
	 * qualify: "#/components/schemas/Pet" matches, but "#/components/schemas/Pet/properties" and
	 * "other.yaml#/components/schemas/Pet" do not.
	 */
	private static final Pattern OAS3_COMPONENTS_SCHEMAS_REFERENCE = Pattern.compile("(?:#/components/schemas/[^/]*)$");
	private static final Pattern OAS3_COMPONENTS_HEADERS_REFERENCE = Pattern.compile("(?:#/components/headers/[^/]*)$");
	private static final Pattern OAS3_COMPONENTS_PARAMETERS_REFERENCE = Pattern.compile("(?:#/components/parameters/[^/]*)$");
	private static final Pattern OAS3_COMPONENTS_EXAMPLES_REFERENCE = Pattern.compile("(?:#/components/examples/[^/]*)$");
	private static final Pattern OAS3_COMPONENTS_RESPONSES_REFERENCE = Pattern.compile("(?:#/components/responses/[^/]*)$");

	private final TranslationResult<Definition> translationResult;

	private final List<ReferenceToResolve<?>> referencesToResolve = new ArrayList<>();

	/**
	 * Header names listed here resolve as broken even when the header component exists.
	 */
	private final Set<String> ignoredResponseHeadersSinceTheyConflictParameterHeaders = new HashSet<>();

	/**
	 * Name-keyed lookup tables filled by buildResolutionCaches; a later entry with the same key
	 * replaces an earlier one.
	 */
	private final Map<String, DataType<?>> schemasTypesCache = new HashMap<>();
	private final Map<String, DataType<?>> headersCache = new HashMap<>();
	/**
	 * Shared by query parameters and path variables, which are put last, so a path variable
	 * replaces a query parameter with the same component name.
	 */
	private final Map<String, DataType<?>> parametersCache = new HashMap<>();
	/**
	 * Filled only through registerResponseMapping, never from the definition.
	 */
	private final Map<String, Response> responsesCache = new HashMap<>();
	private final Map<String, Example> examplesCache = new HashMap<>();

	public ReferenceRegistry(TranslationResult<Definition> translationResult) {
		this.translationResult = translationResult;
	}

	/**
	 * <p>
	 * Registers a reference that can't be resolved immediately.
	 * </p>
	 *
	 * @param referenceHolder The element that reference another element.<br>
	 *                        Generally a {@link ReferenceDataType}, {@link ExampleReference} or {@link ResponseReference}.
	 * @param oas3Reference   The OAS 3.0 JSON reference to the referenced object.
	 * @param referenceValidationListener The listener notified of the resolution result.
	 * @param referenceType   The type of the reference.
	 */
	public <T> void registerReferenceToResolve(T referenceHolder, String oas3Reference,
			ReferenceValidationListener<T> referenceValidationListener, ReferenceType referenceType) {
		// Only stored here; nothing is looked up until resolveAndConvertReferences runs, so a
		// target may be defined after the reference to it is seen.
		referencesToResolve.add(new ReferenceToResolve<T>(referenceHolder, oas3Reference,
				referenceValidationListener, referenceType));
	}

	/**
	 * <p>
	 * Registers a response header as ignored because it conflicts with a parameter header.
	 * </p>
	 * @param responseHeaderName The name of the response header that is ignored.
	 */
	public void registerResponseHeaderAsIgnoredSinceItConflictsWithParameterHeader(String responseHeaderName) {
		ignoredResponseHeadersSinceTheyConflictParameterHeaders.add(responseHeaderName);
	}

	/**
	 * <p>
	 * Resolves the references and stores them in the RWADef4 references.
	 * </p>
	 *
	 * @param definition The definition to fix references for.<br>
	 *                   Must be fully built.<br>
	 *                   Must not contain any reference. The purpose of this method is to resolve and remove them.
	 *
	 */
	public void resolveAndConvertReferences(Definition definition) {
		// Caches must be built before the loop because every converter reads them; the pending
		// list is never cleared, so a second call would notify every listener again.
		buildResolutionCaches(definition);
		for (ReferenceToResolve<?> referenceToResolve : referencesToResolve) {
			switch (referenceToResolve.referenceType) {
				case EXAMPLE:
					// The unchecked casts rely on callers pairing each holder and listener with
					// the matching ReferenceType.
					convertExampleReference((ReferenceToResolve<ExampleReference>) referenceToResolve);
					break;
				case RESPONSE:
					convertResponseReference((ReferenceToResolve<ResponseReference>) referenceToResolve);
					break;
				case DATA_TYPE:
					// No cast is needed because the data-type converter accepts any holder type.
					convertDataTypeReference(referenceToResolve);
					break;
				default:
					throw new IllegalArgumentException("Unexpected reference type : " + referenceToResolve.referenceType.name());
			}
		}
	}

	public void registerResponseMapping(String oas3ResponseName, Response response) {
		responsesCache.put(oas3ResponseName, response);
	}

	private void buildResolutionCaches(Definition definition) {
		// Schema types are keyed by their name, while headers, parameters and examples are keyed
		// by componentName.
		definition.contract.types.values()
				.forEach(
						dataType -> schemasTypesCache.put(dataType.name, dataType)
				);

		definition.components.headers.values()
				.forEach(
						dataType -> headersCache.put(dataType.componentName, dataType)
				);

		// Only query parameters and path variables enter the parameter cache; header parameters
		// are found through headersCache in the parameter branch below.
		definition.components.queryParameters.values()
				.forEach(
						dataType -> parametersCache.put(dataType.componentName, dataType)
				);

		definition.components.pathVariables.values()
				.forEach(
						dataType -> parametersCache.put(dataType.componentName, dataType)
				);

		definition.components.examples.values()
				.forEach(example -> examplesCache.put(example.componentName, example));
	}

	/**
	 * Patterns are tried in the order schemas, headers, parameters; a reference matching none of
	 * them, such as an external one, is broken rather than malformed.
	 */
	private ReferenceResolutionResult<? extends DataType<?>> getDataTypeFromOAS3Reference(String oas3Reference) {
		Matcher schemasMatcher = OAS3_COMPONENTS_SCHEMAS_REFERENCE.matcher(oas3Reference);
		Matcher headersMatcher = OAS3_COMPONENTS_HEADERS_REFERENCE.matcher(oas3Reference);
		Matcher parametersMatcher = OAS3_COMPONENTS_PARAMETERS_REFERENCE.matcher(oas3Reference);

		// Schema references must be converted into type reference
		if (schemasMatcher.matches()) {
			Optional<String> schemaNameFragment = getOas3ReferenceLastFragment(oas3Reference);
			// A reference that fits the pattern but yields no last fragment is malformed; one that
			// yields a name with no cached type is broken.
			if (! schemaNameFragment.isPresent()) {
				return ReferenceResolutionResult.newMalformedReference();
			}
			return schemaNameFragment
					.map(schemasTypesCache::get)
					.map(ReferenceResolutionResult::newValidReference)
					.orElse(ReferenceResolutionResult.newBrokenReference());
		}
		if (headersMatcher.matches()) {
			// Headers references must be converted into data type references
			Optional<String> headerNameFragment = getOas3ReferenceLastFragment(oas3Reference);
			if (! headerNameFragment.isPresent()) {
				return ReferenceResolutionResult.newMalformedReference();
			}
			// Checked before the cache, so a header recorded as conflicting with a parameter
			// header resolves as broken even when headersCache holds it.
			if (this.ignoredResponseHeadersSinceTheyConflictParameterHeaders.contains(headerNameFragment.get())) {
				return ReferenceResolutionResult.newBrokenReference();
			}
			return headerNameFragment
					.map(headersCache::get)
					.map(ReferenceResolutionResult::newValidReference)
					.orElse(ReferenceResolutionResult.newBrokenReference());
		}
		if (parametersMatcher.matches()) {
			// Parameters should be converted into data type references
			// OAS3 parameters can be parameters or headers in RWADef4
			Optional<String> parameterNameFragment = getOas3ReferenceLastFragment(oas3Reference);
			if (! parameterNameFragment.isPresent()) {
				return ReferenceResolutionResult.newMalformedReference();
			}
			// The parameter cache wins over the header cache: for "#/components/parameters/X-Id",
			// headersCache is used only if parametersCache has no X-Id, and with neither the
			// result is broken.
			return parameterNameFragment
					.flatMap(
							parameterName -> EvalUtils.firstNonNull(
									parametersCache.get(parameterName),
									headersCache.get(parameterName)
							)
					)
					.map(ReferenceResolutionResult::newValidReference)
					.orElse(ReferenceResolutionResult.newBrokenReference());
		}
		return ReferenceResolutionResult.newBrokenReference();
	}

	/**
	 * Shared lookup for examples and responses: a reference not fitting the pattern is broken, one
	 * without a last fragment is malformed, and an unknown name is broken.
	 */
	private <T extends  DefinitionElementChild> ReferenceResolutionResult<T> getObjectFromCacheByName(Map<String, T> cache,
			 Pattern referencePattern, String reference) {
		Matcher objectNameMatcher = referencePattern.matcher(reference);
		if (objectNameMatcher.matches()) {
			Optional<String> objectNameFragment = getOas3ReferenceLastFragment(reference);
			if (!objectNameFragment.isPresent()) {
				return ReferenceResolutionResult.newMalformedReference();
			}
			return objectNameFragment
					.flatMap(objectName -> Optional.ofNullable(cache.get(objectName)))
					.map(ReferenceResolutionResult::newValidReference)
					.orElse(ReferenceResolutionResult.newBrokenReference());
		}
		return ReferenceResolutionResult.newBrokenReference();
	}

	/**
	 * JsonReference.parse signals bad input with IllegalArgumentException, mapped here to empty;
	 * callers report an empty result as malformed.
	 */
	private Optional<String> getOas3ReferenceLastFragment(String oas3Reference) {
		try {
			return JsonReference.parse(oas3Reference)
					.getLastUnescapedFragment();
		} catch (IllegalArgumentException e) {
			return Optional.empty();
		}
	}

	private void convertDataTypeReference(ReferenceToResolve<?> dataTypeReference) {
		convertReferenceFromOas3ToRwadef4(dataTypeReference, this::getDataTypeFromOAS3Reference);
	}

	private void convertExampleReference(ReferenceToResolve<ExampleReference> exampleReference) {
		convertReferenceFromOas3ToRwadef4(exampleReference, oas3Reference ->
					getObjectFromCacheByName(examplesCache, OAS3_COMPONENTS_EXAMPLES_REFERENCE, oas3Reference)
		);
	}

	private void convertResponseReference(ReferenceToResolve<ResponseReference> responseReference) {
		convertReferenceFromOas3ToRwadef4(responseReference, oas3Reference ->
					getObjectFromCacheByName(responsesCache, OAS3_COMPONENTS_RESPONSES_REFERENCE, oas3Reference)
		);
	}


	/**
	 * On success, the listener receives the target's own JSON reference in place of the OAS 3 one.
	 * On failure, it receives the translation result, the original OAS 3 string and the reason.
	 */
	private <T, U extends DefinitionElement> void convertReferenceFromOas3ToRwadef4(
			ReferenceToResolve<T> referenceToResolve,
			Function<String, ReferenceResolutionResult<U>> objectFromCacheSupplier) {
		ReferenceResolutionResult<U> referenceTarget = objectFromCacheSupplier.apply(referenceToResolve.oas3Reference);
		referenceTarget
				.ifPresent(
						resolvedRef -> {
							String newReference = resolvedRef.getJsonReference();
							referenceToResolve.referenceValidationListener
									.onResolvedReference(referenceToResolve.referenceHolder, newReference);
						}
				)
				.orElse(
						invalidReferenceReason -> referenceToResolve.referenceValidationListener
								.onInvalidReference(translationResult, referenceToResolve.referenceHolder,
										referenceToResolve.oas3Reference, invalidReferenceReason)
				);
	}

	/**
	 * Immutable record of one pending reference; the listener shares the holder's type parameter,
	 * so it can be called with the holder directly.
	 */
	private static class ReferenceToResolve<T> {

		final T referenceHolder;
		final String oas3Reference;
		final ReferenceValidationListener<T> referenceValidationListener;
		final ReferenceType referenceType;

		ReferenceToResolve(T referenceHolder, String oas3Reference,
				ReferenceValidationListener<T> referenceValidationListener, ReferenceType referenceType) {
			this.referenceHolder = referenceHolder;
			this.oas3Reference = oas3Reference;
			this.referenceValidationListener = referenceValidationListener;
			this.referenceType = referenceType;
		}

	}

}

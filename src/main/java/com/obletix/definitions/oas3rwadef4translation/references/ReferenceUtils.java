/*
 * Static helpers used while translating an OpenAPI 3 model into an RWADef 4 definition. They look
 * up request bodies and parameters from local components references, and they find sections by
 * name. They also attach data types, or set data-type attributes, and hand any ReferenceDataType
 * to the ReferenceRegistry with a listener. Once the reference is resolved, that listener either
 * rewrites the reference or swaps in a fallback. The response and example helpers accept only the
 * reference variants and throw IllegalArgumentException on anything else. No state is kept between
 * calls beyond the two immutable patterns and the message map.
 */
package com.obletix.definitions.oas3rwadef4translation.references;

import com.google.common.collect.ImmutableMap;
import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage;
import com.obletix.definitions.oas3rwadef4translation.references.listeners.DataTypeReferenceAttributeValidationListener;
import com.obletix.definitions.oas3rwadef4translation.references.listeners.ReferenceInMapValidationListener;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaUtils;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Section;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.examples.ExampleOrReference;
import com.obletix.definitions.rwadef4.examples.ExampleReference;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseOrReference;
import com.obletix.definitions.rwadef4.responses.ResponseReference;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.jsonreferences.JsonReference;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.RequestBody;

import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReferenceUtils {

    /**
     * Picks the warning for a data type held in a map, keyed by InvalidReferenceReason. Only
     * BROKEN and MALFORMED have entries, so the map listener throws for any other reason.
     */
    private static final Map<ReferenceResolutionResult.InvalidReferenceReason, ConversionMessage> INVALID_DATA_TYPE_REFERENCE_MESSAGES = ImmutableMap
        .<ReferenceResolutionResult.InvalidReferenceReason, ConversionMessage>builder()
        .put(ReferenceResolutionResult.InvalidReferenceReason.BROKEN, Oas3ToRwadef4ConversionMessage.BROKEN_DATA_TYPE_REFERENCE_WITH_FALLBACK)
        .put(ReferenceResolutionResult.InvalidReferenceReason.MALFORMED, Oas3ToRwadef4ConversionMessage.MALFORMED_DATA_TYPE_REFERENCE_WITH_FALLBACK)
        .build();

    /**
     * The pattern is used with matches(), so the whole string must be the local prefix followed by
     * a name with no further slash. For example, #/components/requestBodies/Pet gives group 1 =
     * Pet, while #/components/requestBodies/a/b does not match.
     */
    private static final Pattern COMPONENTS_REQUEST_BODIES_REFERENCE = Pattern.compile("(?:#/components/requestBodies/)([^/]*)$");

    /**
     * Same shape as the request-body pattern, but for #/components/parameters/ followed by one
     * name segment.
     */
    private static final Pattern COMPONENTS_PARAMETERS_REFERENCE = Pattern.compile("(?:#/components/parameters/)([^/]*)$");

    private ReferenceUtils() {
        // nop
    }

    /**
     * Returns empty when the reference does not match, or when components, its requestBodies map
     * or the named entry is null. The captured name is used as-is for the map lookup.
     */
    public static Optional<RequestBody> resolveRequestBodyReference(OpenAPI oas3Definition, String oas3RequestBodyReference) {
        Matcher matcher = COMPONENTS_REQUEST_BODIES_REFERENCE.matcher(oas3RequestBodyReference);
        if (matcher.matches()) {
            String requestBodyName = matcher.group(1);
            return Optional.ofNullable(oas3Definition.getComponents())
                .flatMap(components -> Optional.ofNullable(components.getRequestBodies()))
                .flatMap(requestBodies -> Optional.ofNullable(requestBodies.get(requestBodyName)));
        }
        return Optional.empty();
    }

    /**
     * Works like resolveRequestBodyReference, but against the parameters map of the components.
     */
    public static Optional<Parameter> resolveParameterReference(OpenAPI oas3Definition, String oas3ParameterReference) {
        Matcher matcher = COMPONENTS_PARAMETERS_REFERENCE.matcher(oas3ParameterReference);
        if (matcher.matches()) {
            String parameterName = matcher.group(1);
            return Optional.ofNullable(oas3Definition.getComponents())
                .flatMap(components -> Optional.ofNullable(components.getParameters()))
                .flatMap(parameters -> Optional.ofNullable(parameters.get(parameterName)));
        }
        return Optional.empty();
    }

    /**
     * Scans the contract's sections in the map's iteration order and returns the first whose name
     * equals sectionName. If several sections share the name, the earliest one in that order wins.
     */
    public static Optional<Section> getSectionByName(Definition rwadef4Definition, String sectionName) {
        return rwadef4Definition.contract.sections.values()
            .stream()
            .filter(section -> section.name.equals(sectionName))
            .findFirst();
    }

    /**
     * The child is attached to parentMap before registration, so it is already in the map when a
     * failed resolution later replaces that entry with a fallback. Only a ReferenceDataType is
     * registered, with its type string as the reference to resolve. On success the listener writes
     * the resolved value back through DataType::type. On failure it adds a warning from
     * INVALID_DATA_TYPE_REFERENCE_MESSAGES and puts SchemaUtils.createFallbackDataType in the
     * child's place.
     */
    public static void attachDataTypeAndRegisterEventualReference(ReferenceRegistry referenceRegistry, UuidMap<DataType<?>> parentMap,
        DataType<?> child) {
        parentMap.attachChild(child);
        if (child instanceof ReferenceDataType) {
            ReferenceDataType referenceDataType = (ReferenceDataType) child;
            referenceRegistry.registerReferenceToResolve(
                referenceDataType,
                referenceDataType.type,
                ReferenceInMapValidationListener.forMap(
                    parentMap,
                    DataType::type,
                    SchemaUtils::createFallbackDataType,
                    INVALID_DATA_TYPE_REFERENCE_MESSAGES
                ),
                ReferenceType.DATA_TYPE
            );
        }
    }

    /**
     * The setter stores the data type immediately. For a ReferenceDataType, the registered
     * listener later either updates the holder's type in place or calls the same setter again with
     * a fallback, so the setter must tolerate being called twice. attributeName only serves to
     * build the warning path.
     */
    public static void setDataTypeAttributeAndRegisterEventualReference(ReferenceRegistry referenceRegistry, String attributeName, Consumer<DataType<?>> attributeSetter, DataType<?> dataType) {
        attributeSetter.accept(dataType);
        if (dataType instanceof ReferenceDataType) {
            ReferenceDataType referenceDataType = (ReferenceDataType) dataType;
            referenceRegistry.registerReferenceToResolve(
                referenceDataType,
                referenceDataType.type,
                DataTypeReferenceAttributeValidationListener.forAttribute(attributeName, attributeSetter),
                ReferenceType.DATA_TYPE
            );
        }
    }

    /**
     * Replaces the reference string of a ResponseReference; a plain Response makes the cast helper
     * throw IllegalArgumentException.
     */
    public static void setResponseReference(ResponseOrReference responseOrReference, String reference) {
        castAsResponseReference(responseOrReference).reference(reference);
    }

    public static void setExampleReference(ExampleOrReference exampleOrReference, String reference) {
        castAsExampleReference(exampleOrReference).reference(reference);
    }

    /**
     * Builds a bare Response that carries over only the status of the unresolvable
     * ResponseReference, so the replacement keeps the same status.
     */
    public static ResponseOrReference createFallbackResponse(ResponseOrReference responseOrReference) {
        ResponseReference responseReference = castAsResponseReference(responseOrReference);
        return new Response().status(responseReference.status);
    }

    /**
     * Example counterpart of createFallbackResponse: a new Example carrying only the reference's
     * name.
     */
    public static ExampleOrReference createFallbackExample(ExampleOrReference exampleOrReference) {
        ExampleReference exampleReference = castAsExampleReference(exampleOrReference);
        return new Example().name(exampleReference.name);
    }

    private static ResponseReference castAsResponseReference(ResponseOrReference responseOrReference) {
        if (responseOrReference instanceof ResponseReference) {
            return (ResponseReference) responseOrReference;
        } else {
            throw new IllegalArgumentException("Response is not a reference");
        }
    }

    private static ExampleReference castAsExampleReference(ExampleOrReference exampleOrReference) {
        if (exampleOrReference instanceof ExampleReference) {
            return (ExampleReference) exampleOrReference;
        } else {
            throw new IllegalArgumentException("Example is not a reference");
        }
    }

    /**
     * Uses the last fragment of the parsed JSON reference as the component name, and returns an
     * empty Optional when getLastUnescapedFragment yields none.
     */
    public static Optional<String> extractRwadefComponentNameFromOAS3Reference(String oas3JsonReference) {
        return JsonReference.parse(oas3JsonReference)
            .getLastUnescapedFragment();
    }

}

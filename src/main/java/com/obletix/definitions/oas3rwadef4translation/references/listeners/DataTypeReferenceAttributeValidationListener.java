/*
 * Handles the outcome of resolving a ReferenceDataType that sits in a single attribute of another
 * data type. On failure it records a warning at the holder's functional path plus the attribute
 * name. It then replaces the attribute value, via the stored setter, with a fallback built from
 * the holder. On success it rewrites the holder's type in place, so the attribute still points at
 * the same object.
 */
package com.obletix.definitions.oas3rwadef4translation.references.listeners;

import com.google.common.collect.ImmutableMap;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceResolutionResult;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaUtils;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.utils.Rwadef4ReferenceHelper;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

public class DataTypeReferenceAttributeValidationListener implements ReferenceValidationListener<ReferenceDataType> {

    /**
     * Same BROKEN and MALFORMED fallback messages that ReferenceUtils uses for data types in maps;
     * any other reason throws.
     */
    private static final Map<ReferenceResolutionResult.InvalidReferenceReason, ConversionMessage> INVALID_REFERENCE_MESSAGES = ImmutableMap
        .<ReferenceResolutionResult.InvalidReferenceReason, ConversionMessage>builder()
        .put(ReferenceResolutionResult.InvalidReferenceReason.BROKEN, Oas3ToRwadef4ConversionMessage.BROKEN_DATA_TYPE_REFERENCE_WITH_FALLBACK)
        .put(ReferenceResolutionResult.InvalidReferenceReason.MALFORMED, Oas3ToRwadef4ConversionMessage.MALFORMED_DATA_TYPE_REFERENCE_WITH_FALLBACK)
        .build();

    private final String attributeName;

    /**
     * The setter captured at registration. Calling it again is how the unresolvable reference is
     * swapped out of its parent.
     */
    private final Consumer<DataType<?>> attributeSetter;

    private DataTypeReferenceAttributeValidationListener(String attributeName, Consumer<DataType<?>> attributeSetter) {
        this.attributeName = attributeName;
        this.attributeSetter = attributeSetter;
    }

    public static DataTypeReferenceAttributeValidationListener forAttribute(String attributeName, Consumer<DataType<?>> attributeSetter) {
        return new DataTypeReferenceAttributeValidationListener(attributeName, attributeSetter);
    }

    @Override
    public void onInvalidReference(
        TranslationResult<Definition> translationResult,
        ReferenceDataType referenceHolder,
        String invalidReference,
        ReferenceResolutionResult.InvalidReferenceReason invalidReferenceReason
    ) {
        ConversionMessage invalidRefMessage = Optional.ofNullable(INVALID_REFERENCE_MESSAGES.get(invalidReferenceReason))
            .orElseThrow(() -> new IllegalArgumentException("Unknown invalid reference reason: " + invalidReferenceReason));
        // The warning quotes referenceHolder.type as the reference text; the invalidReference
        // argument is not used here.
        invalidRefMessage.addMessage(
            translationResult,
            referenceHolder.getFunctionalPath().resolve(attributeName),
            ValidationMessage.Type.warning,
            referenceHolder.type
        );
        // The fallback is derived from the holder and stored through the setter, so that attribute
        // no longer refers to the ReferenceDataType.
        DataType<?> fallbackDataType = SchemaUtils.createFallbackDataType(referenceHolder);
        attributeSetter.accept(fallbackDataType);
    }

    @Override
    public void onResolvedReference(ReferenceDataType referenceHolder, String resolvedReference) {
        referenceHolder.type(resolvedReference);
        // For a reference to a component, the holder's name is cleared; other resolved references
        // keep their name.
        if (Rwadef4ReferenceHelper.isComponentReference(resolvedReference)) {
            referenceHolder.name(null);
        }
    }
}

/*
 * Handles resolution outcomes for an element stored in a UuidMap, such as a data type attached
 * under its parent. On success, the supplied setter writes the resolved reference back. On
 * failure, a warning from the supplied message table is added and the map entry is replaced with a
 * fallback. The entry is keyed by the UUID parsed from the holder's technical path fragment.
 * Callers decide which attribute holds the reference, how fallbacks are built and which messages
 * apply.
 */
package com.obletix.definitions.oas3rwadef4translation.references.listeners;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceResolutionResult;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.utils.Rwadef4ReferenceHelper;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class ReferenceInMapValidationListener<T extends DefinitionElementChild> implements ReferenceValidationListener<T> {

    private final UuidMap<T> parentMap;

    private final BiConsumer<T, String> referenceSetter;

    private final Function<T, T> fallbackProvider;

    /**
     * Supplied per use, so each kind of element can carry its own messages. A reason missing from
     * this map makes onInvalidReference throw IllegalArgumentException before anything changes.
     */
    private final Map<ReferenceResolutionResult.InvalidReferenceReason, ConversionMessage> invalidReferenceMessages;

    private ReferenceInMapValidationListener(
        UuidMap<T> parentMap,
        BiConsumer<T, String> referenceSetter,
        Function<T, T> fallbackProvider,
        Map<ReferenceResolutionResult.InvalidReferenceReason, ConversionMessage> invalidReferenceMessages
    ) {
        this.parentMap = parentMap;
        this.referenceSetter = referenceSetter;
        this.fallbackProvider = fallbackProvider;
        this.invalidReferenceMessages = invalidReferenceMessages;
    }

    public static <T extends DefinitionElementChild> ReferenceInMapValidationListener<T> forMap(
        UuidMap<T> parentMap,
        BiConsumer<T, String> referenceSetter,
        Function<T, T> fallbackProvider,
        Map<ReferenceResolutionResult.InvalidReferenceReason, ConversionMessage> invalidReferenceMessages
    ) {
        return new ReferenceInMapValidationListener<>(parentMap, referenceSetter, fallbackProvider, invalidReferenceMessages);
    }

    @Override
    public void onInvalidReference(
        TranslationResult<Definition> translationResult,
        T referenceHolder,
        String invalidReference,
        ReferenceResolutionResult.InvalidReferenceReason invalidReferenceReason
    ) {
        ConversionMessage invalidRefMessage = Optional.ofNullable(invalidReferenceMessages.get(invalidReferenceReason))
            .orElseThrow(() -> new IllegalArgumentException("Unknown invalid reference reason: " + invalidReferenceReason));
        invalidRefMessage.addMessage(
            translationResult,
            referenceHolder.getFunctionalPath(),
            ValidationMessage.Type.warning,
            invalidReference
        );
        // The fragment must be a UUID string, or UUID.fromString throws after the warning has
        // already been added. Putting under the same key overwrites the original element rather
        // than adding a new one.
        UUID elementUUID = UUID.fromString(referenceHolder.getTechnicalPathFragment());
        T fallbackElement = fallbackProvider.apply(referenceHolder);
        parentMap.put(elementUUID, fallbackElement);
    }

    @Override
    public void onResolvedReference(T referenceHolder, String resolvedReference) {
        // Only a ReferenceDataType that now points to a component loses its name. The setter runs
        // in every case, after the name has been cleared.
        if (referenceHolder instanceof ReferenceDataType && Rwadef4ReferenceHelper.isComponentReference(resolvedReference)) {
            ReferenceDataType referenceDataType = (ReferenceDataType) referenceHolder;
            referenceDataType.name(null);
        }
        referenceSetter.accept(referenceHolder, resolvedReference);
    }
}

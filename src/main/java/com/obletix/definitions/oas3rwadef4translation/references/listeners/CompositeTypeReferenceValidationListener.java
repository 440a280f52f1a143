/*
 * Keeps a caller-owned list of string references, from one attribute of a composite data type, in
 * step with reference resolution. The holder given to each callback is the original reference
 * string, and it is located in the list with indexOf. A resolved reference replaces that entry in
 * place. An invalid one adds a warning at the parent's functional path plus the attribute name,
 * and the entry is then removed. The list is mutated directly, so it must be modifiable.
 */
package com.obletix.definitions.oas3rwadef4translation.references.listeners;

import com.google.common.collect.ImmutableMap;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceResolutionResult;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Listens for invalid references and remove them from list
 */
public class CompositeTypeReferenceValidationListener implements ReferenceValidationListener<String> {

    /**
     * Only BROKEN and MALFORMED map to a warning. Any other reason makes onInvalidReference throw
     * before the list is touched.
     */
    private static final Map<ReferenceResolutionResult.InvalidReferenceReason, ConversionMessage> INVALID_REFERENCE_MESSAGES = ImmutableMap
        .<ReferenceResolutionResult.InvalidReferenceReason, ConversionMessage>builder()
        .put(ReferenceResolutionResult.InvalidReferenceReason.BROKEN, Oas3ToRwadef4ConversionMessage.BROKEN_DATA_TYPE_REFERENCE_IN_COMPOSITE_TYPE_REMOVED)
        .put(ReferenceResolutionResult.InvalidReferenceReason.MALFORMED, Oas3ToRwadef4ConversionMessage.MALFORMED_DATA_TYPE_REFERENCE_IN_COMPOSITE_TYPE_REMOVED)
        .build();

    private final DataType<?> parent;

    private final String attributeName;

    /**
     * The same list instance the caller passed in, so removals and replacements are visible to
     * whoever holds it.
     */
    private final List<String> referenceList;

    private CompositeTypeReferenceValidationListener(DataType<?> parent, String attributeName, List<String> referenceList) {
        this.parent = parent;
        this.attributeName = attributeName;
        this.referenceList = referenceList;
    }

    public static CompositeTypeReferenceValidationListener forCompositeType(DataType<?> parent, String attributeName, List<String> dataTypeStringReferences) {
        return new CompositeTypeReferenceValidationListener(parent, attributeName, dataTypeStringReferences);
    }

    /**
     * indexOf finds the first equal string, so with duplicates each callback acts on the earliest
     * remaining copy. For example, [A, A] with both resolving to B becomes [B, A] and then [B, B].
     * Once no copy remains, another callback for that holder throws IllegalArgumentException.
     */
    private int getSourceReferenceIndex(String sourceReference) {
        int existingRefIndex = referenceList.indexOf(sourceReference);
        if (existingRefIndex == -1) {
            throw new IllegalArgumentException("Reference list does not contain initial reference");
        }
        return existingRefIndex;
    }

    @Override
    public void onInvalidReference(
        TranslationResult<Definition> translationResult,
        String referenceHolder,
        String invalidReference,
        ReferenceResolutionResult.InvalidReferenceReason invalidReferenceReason
    ) {
        // The index is looked up before any message is added, so an unknown holder throws without
        // leaving a warning behind.
        int sourceReferenceIndex = getSourceReferenceIndex(referenceHolder);
        // root element of validation is the property attribute
        ElementPath functionalPath = parent.getFunctionalPath().resolve(attributeName);
        ConversionMessage invalidRefMessage = Optional.ofNullable(INVALID_REFERENCE_MESSAGES.get(invalidReferenceReason))
            .orElseThrow(() -> new IllegalArgumentException("Unknown invalid reference reason: " + invalidReferenceReason));
        invalidRefMessage.addMessage(translationResult, functionalPath, ValidationMessage.Type.warning, referenceHolder, attributeName);
        // The int argument selects remove(int), so the entry is dropped by position and later
        // entries shift left.
        referenceList.remove(sourceReferenceIndex);
    }

    @Override
    public void onResolvedReference(String referenceHolder, String resolvedReference) {
        referenceList.set(getSourceReferenceIndex(referenceHolder), resolvedReference);
    }
}

/*
 * Callback contract for a registered reference. onResolvedReference receives the rewritten
 * reference string. onInvalidReference receives the failing reference, its reason and the
 * translation result that collects warnings.
 */
package com.obletix.definitions.oas3rwadef4translation.references.listeners;

import com.obletix.definitions.oas3rwadef4translation.references.ReferenceResolutionResult;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.utils.validation.TranslationResult;

public interface ReferenceValidationListener<T> {

    void onInvalidReference(
        TranslationResult<Definition> translationResult,
        T referenceHolder,
        String invalidReference,
        ReferenceResolutionResult.InvalidReferenceReason invalidReferenceReason
    );

    void onResolvedReference(T referenceHolder, String resolvedReference);
}

package com.obletix.definitions.oas3rwadef4translation.references;

import java.util.function.Consumer;

/**
 *  <p>
 *      Represents the result of an attempt to resolve an OAS 3 reference into an RWADEF4 reference.<br>
 *      It is either a reference to the target object, or an information related to the reason why the reference
 *      resolution failed.
 *  </p>
 *
 * @param <T> The type of the target object.
 */
public interface ReferenceResolutionResult<T> {

    enum InvalidReferenceReason {
        MALFORMED, BROKEN
    }

    class InvalidReference<T> implements ReferenceResolutionResult<T> {
        final InvalidReferenceReason invalidReferenceReason;

        InvalidReference(InvalidReferenceReason invalidReferenceReason) {
            this.invalidReferenceReason = invalidReferenceReason;
        }
    }

    class ValidReference<T> implements ReferenceResolutionResult<T> {
        final T referenceTarget;

        private ValidReference(T referenceTarget) {
            this.referenceTarget = referenceTarget;
        }
    }

    /**
     *  <p>
     *      Creates a new valid reference.<br>
     *      A valid reference refers to an object with the correct {@code oas3Reference}.
     *  </p>
     *
     * @param referenceTarget The object being referenced.
     * @param <T> The type of the object being referenced.
     * @return A valid reference.
     */
    static <T> ReferenceResolutionResult<T> newValidReference(T referenceTarget) {
        return new ValidReference<>(referenceTarget);
    }

    /**
     * @return A broken reference.
     * @see InvalidReferenceReason#BROKEN
     */
    static <T> ReferenceResolutionResult<T> newBrokenReference() {
        return new InvalidReference<>(InvalidReferenceReason.BROKEN);
    }

    /**
     * @return A malformed reference.
     * @see InvalidReferenceReason#MALFORMED
     */
    static <T> ReferenceResolutionResult<T> newMalformedReference() {
        return new InvalidReference<>(InvalidReferenceReason.MALFORMED);
    }

    default ReferenceResolutionResult<T> ifPresent(Consumer<T> referenceTargetConsumer) {
        if (this instanceof ValidReference) {
            ValidReference<T> validReference = (ValidReference<T>) this;
            referenceTargetConsumer.accept(validReference.referenceTarget);
        }
        return this;
    }

    default void orElse(Consumer<InvalidReferenceReason> invalidReferenceReasonConsumer) {
        if (this instanceof InvalidReference) {
            InvalidReference<T> invalidReference = (InvalidReference<T>) this;
            invalidReferenceReasonConsumer.accept(invalidReference.invalidReferenceReason);
        }
    }

}

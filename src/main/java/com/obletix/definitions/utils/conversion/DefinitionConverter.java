package com.obletix.definitions.utils.conversion;

import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * Base of the converters from a source definition model to a target one, which share one translation result.
 *
 * @param <S> the source model
 * @param <T> the target model
 */
public abstract class DefinitionConverter<S, T> {

    protected final TranslationResult<T> translationResult;

    protected DefinitionConverter(TranslationResult<T> translationResult) {
        this.translationResult = translationResult;
    }
}

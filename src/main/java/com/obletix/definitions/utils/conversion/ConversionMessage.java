package com.obletix.definitions.utils.conversion;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

/**
 * A message that a conversion reports: a code and an English text whose {@link java.text.MessageFormat} placeholders
 * take the arguments of the call site in order.
 */
public interface ConversionMessage {

    String getCode();

    String getMessageTemplate();

    default void addMessage(TranslationResult<?> translationResult, ElementPath functionalPath, ValidationMessage.Type type,
                            Object... arguments) {
        translationResult.addFieldMessage(this, functionalPath, getCode(), type, arguments);
    }

    default void addMessage(DefinitionConverter<?, ?> converter, ElementPath functionalPath, ValidationMessage.Type type,
                            Object... arguments) {
        addMessage(converter.translationResult, functionalPath, type, arguments);
    }
}

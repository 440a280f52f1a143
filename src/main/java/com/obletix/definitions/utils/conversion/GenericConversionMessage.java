/*
 * Lists conversion messages whose code is the constant's own name, so renaming a constant changes
 * the code that results carry. In BROKEN_REFERENCE, {0} takes the reference; in DUPLICATED_NAME,
 * {0} takes the old name and {1} the new one.
 */
package com.obletix.definitions.utils.conversion;

/**
 * Messages that any conversion may report.
 */
public enum GenericConversionMessage implements ConversionMessage {
    BROKEN_REFERENCE("The reference {0} leads nowhere; it was ignored"),
    DUPLICATED_NAME("The name {0} is already used by another element of the same kind; it was renamed to {1}");

    private final String messageTemplate;

    GenericConversionMessage(String messageTemplate) {
        this.messageTemplate = messageTemplate;
    }

    @Override
    public String getCode() {
        return name();
    }

    @Override
    public String getMessageTemplate() {
        return messageTemplate;
    }
}

package com.obletix.common.validation;

/**
 * Holds the severity levels of the messages that a validation or a conversion reports.
 */
public class ValidationMessage {

    private ValidationMessage() {
        // only the nested type is used
    }

    /**
     * The severity of a message.
     */
    public enum Type {
        error,
        warning,
        info
    }
}

/*
 * Lists the messages the RWADEF4 to OAS3 export can report, with the same shape as the import
 * messages. getCode gives the constant name and getMessageTemplate gives the MessageFormat
 * pattern. MULTIPLE_API_KEY_PARAMETERS and MULTIPLE_EXAMPLES take two arguments, the kept item
 * first and then the ignored one. Patterns containing {0} take one argument, and the rest take
 * none.
 */
package com.obletix.definitions.oas3rwadef4translation;

import com.obletix.definitions.utils.conversion.ConversionMessage;

/**
 * The messages of the RWADEF4 to OAS3 conversion. Each text is a {@link java.text.MessageFormat} pattern whose
 * placeholders take the arguments of the call site in order.
 */
public enum Rwadef4ToOas3ConversionMessage implements ConversionMessage {
    COMPONENT_HEADER_WITH_UNEQUAL_NAMES("The header component has a name that differs from its component name; the name is used as key"),
    DATE_DESERIALIZATION_FAILURE("The date {0} cannot be read; it was ignored"),
    IGNORED_SECURITY_REQUIREMENT("The requirement on the security scheme {0}, which OAS3 cannot express, was ignored"),
    IGNORED_SECURITY_SCHEME_PARAMETER("The headers and query parameters of the security scheme were not exported"),
    INVALID_API_KEY_SCHEME("The custom security scheme {0} has no header nor query parameter; it was ignored"),
    MULTIPLE_API_KEY_PARAMETERS("OAS3 takes one API key parameter; {0} was kept and {1} ignored"),
    /**
     * For example, the arguments ("a", "b") give "An OAS3 schema holds one example; a was kept and
     * b ignored".
     */
    MULTIPLE_EXAMPLES("An OAS3 schema holds one example; {0} was kept and {1} ignored"),
    TOS_MIGRATED("The terms of service are not an http URL; they were not exported as termsOfService"),
    UNSUPPORTED_DESCRIPTION_ON_MULTIPLE_BODIES("Only the description of the first body is kept as the description of the request body"),
    UNSUPPORTED_SECURITY_SCHEME("The security scheme type {0} has no OAS3 equivalent; the scheme was ignored");

    private final String messageTemplate;

    Rwadef4ToOas3ConversionMessage(String messageTemplate) {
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

/*
 * Lists the warnings the OAS3 to RWADEF4 import can report, alphabetically by constant. Each
 * constant pairs a code with a MessageFormat pattern. Through ConversionMessage, getCode gives the
 * constant name and getMessageTemplate gives the unformatted pattern, and the caller fills its
 * placeholders with arguments in index order. Most patterns take no argument or only {0}. Some
 * take two: the two composite-type reference messages, the conflicting header components and the
 * unknown scope. Two take three: the component key mismatch and the referenced header name
 * mismatch.
 */
package com.obletix.definitions.oas3rwadef4translation;

import com.obletix.definitions.utils.conversion.ConversionMessage;

/**
 * The messages of the OAS3 to RWADEF4 conversion. Each text is a {@link java.text.MessageFormat} pattern whose
 * placeholders take the arguments of the call site in order.
 */
public enum Oas3ToRwadef4ConversionMessage implements ConversionMessage {
    /**
     * MessageFormat ignores extra arguments a pattern has no index for. A placeholder with no
     * matching argument is printed as the literal text, such as {0}.
     */
    ADDITIONAL_PROPERTIES_SCHEMA_IGNORED("A schema as additionalProperties is not supported (only true or false); it was ignored"),
    ALL_OF_MULTIPLE_PROPERTIES_MERGED("The properties of several object schemas of the allOf were merged into one type"),
    ALL_OF_NON_OBJECT_SCHEMA_IGNORED("An allOf item that is neither a reference nor an object schema was ignored"),
    ALL_OF_PROPERTIES_MERGING_DUPLICATE("The property {0} is already defined by another allOf item; the duplicate was ignored"),
    ALREADY_DEFINED_FLOW_URL("The OAuth2 flow attribute {0} is already set by an earlier flow; this value was ignored"),
    BODY_ENCODING_NOT_FILE_PROPERTY("The encoding of the body property {0} was ignored, as that property is not a file"),
    BODY_ENCODING_UNKNOWN_PROPERTY("The encoding of the unknown body property {0} was ignored"),
    BROKEN_DATA_TYPE_REFERENCE_IN_COMPOSITE_TYPE_REMOVED("The reference {0} in {1} leads nowhere; it was removed"),
    BROKEN_DATA_TYPE_REFERENCE_WITH_FALLBACK("The reference {0} leads nowhere; it was replaced by an object type"),
    BROKEN_EXAMPLE_REFERENCE_WITH_FALLBACK("The example reference {0} leads nowhere; it was replaced by an empty example"),
    BROKEN_PARAMETER_REFERENCE_REMOVED("The parameter reference {0} cannot be resolved; the parameter was removed"),
    BROKEN_RESPONSE_REFERENCE_WITH_FALLBACK("The response reference {0} leads nowhere; it was replaced by an empty response with the same status"),
    /**
     * Takes three arguments. For example, the arguments ("Pet", "pets", "Pet") give "The component
     * key Pet differs from the name pets; the key Pet is used as name".
     */
    COMPONENT_KEY_AND_NAME_MISMATCH("The component key {0} differs from the name {1}; the key {2} is used as name"),
    COMPOSITE_SCHEMA_NON_REFERENCE_IGNORED("A schema in {0} that is not a reference was ignored"),
    COMPOSITE_SCHEMA_PROPERTIES_IGNORED("The properties declared beside {0} were ignored"),
    COOKIE_PARAMETER_IGNORED("Cookie parameters are not supported; the parameter was ignored"),
    EXAMPLE_REFERENCE_IN_COMPONENTS("A reference in the examples of the components is not supported"),
    INCORRECT_RESTRICTION("A property cannot be both readOnly and writeOnly; no restriction was set"),
    INVALID_REQUEST_BODY_REFERENCE("The request body reference cannot be resolved; the bodies were ignored"),
    MALFORMED_DATA_TYPE_REFERENCE_IN_COMPOSITE_TYPE_REMOVED("The reference {0} in {1} is malformed; it was removed"),
    MALFORMED_DATA_TYPE_REFERENCE_WITH_FALLBACK("The reference {0} is malformed; it was replaced by an object type"),
    MALFORMED_EXAMPLE_REFERENCE_WITH_FALLBACK("The example reference {0} is malformed; it was replaced by an empty example"),
    MALFORMED_RESPONSE_REFERENCE_WITH_FALLBACK("The response reference {0} is malformed; it was replaced by an empty response with the same status"),
    /**
     * The escaped double quotes pass through MessageFormat unchanged. A single quote would open a
     * quoted section and vanish, so any apostrophe added to a template must be written as two
     * single quotes.
     */
    MISSING_TITLE("The API has no title; it was named \"Untitled\""),
    NULL_BODY_IGNORED("An empty body was ignored"),
    OPERATION_LEVEL_PARAMETER_OVERWRITE("The operation parameter {0} overrides the parameter of the path with the same name and location"),
    OPERATION_SERVERS_IGNORED("Servers on an operation are not supported; they were ignored"),
    PATH_ITEM_REFERENCE_INLINED("The path item was a reference; its content was inlined"),
    PATH_SERVER_ADDED_GLOBALLY("The server {0} of a path was added to the base URLs of the API"),
    PATH_VARIABLE_ALREADY_DEFINED_FOR_RESOURCE("The path variable {0} is already defined on the path; the one of the operation was ignored"),
    PATH_VARIABLE_AT_OPERATION_LEVEL_IGNORED("Path variables are defined by the path and its first operation; this one was ignored"),
    REFERENCED_COMPONENT_HEADER_WITH_NAME_MISMATCH("The header {0} references the header component {1}; the name {2} of the component is used"),
    RELATIVE_PATH_SERVER("The server URL {0} is not an absolute http or https URL; it was ignored"),
    REQUEST_BODY_COMPONENTS_IGNORED("The request bodies of the components are only kept where they are referenced"),
    REQUEST_BODY_REFERENCE_INLINED("The request body reference was inlined into the operation"),
    RESPONSE_HEADER_COMPONENT_CONFLICTS_WITH_PARAMETER_HEADER_COMPONENT("The header component {0} conflicts with the different header parameter component {1}; the header component was ignored"),
    /**
     * This constant is for a status outside 100-599. UNRECOGNISED_STATUS_CODE covers text that is
     * neither a code, a range nor default, so the two are reported separately.
     */
    STATUS_CODE_OUT_OF_RANGE("The status {0} is outside 100-599; the response was ignored"),
    UNKNOWN_REFERENCED_SCOPE("The scope {0} is not declared by the security scheme {1}; it was ignored"),
    UNKNOWN_REFERENCED_SECURITY_SCHEME("The security scheme {0} is not defined; the requirement was ignored"),
    UNRECOGNISED_STATUS_CODE("The status {0} is neither a code, a range such as 2XX nor default; the response was ignored"),
    UNSUPPORTED_API_KEY_LOCATION("An API key in {0} is not supported; the parameter of the scheme was ignored"),
    UNSUPPORTED_CALLBACKS_ELEMENT("Callbacks are not supported; they were ignored"),
    UNSUPPORTED_LINKS_ELEMENT("Links are not supported; they were ignored"),
    UNSUPPORTED_MULTIPLE_SCHEMES_REQUIREMENT("A requirement of several schemes together is not supported; only the first scheme was kept"),
    /**
     * The argument is the subject of the sentence. For example, "readOnly" gives "readOnly is not
     * supported on a property of an inline type; it was ignored".
     */
    UNSUPPORTED_RESTRICTION("{0} is not supported on a property of an inline type; it was ignored"),
    UNSUPPORTED_TAGS_ELEMENT("Tags are not supported; they were ignored"),
    UNSUPPORTED_TRACE_HTTP_METHOD("The TRACE operation is not supported; it was ignored");

    /**
     * Stored as written; this enum never applies arguments to it.
     */
    private final String messageTemplate;

    Oas3ToRwadef4ConversionMessage(String messageTemplate) {
        this.messageTemplate = messageTemplate;
    }

    @Override
    public String getCode() {
        // The code is the constant's name, so renaming a constant changes the code reported with
        // every message of that kind.
        return name();
    }

    @Override
    public String getMessageTemplate() {
        return messageTemplate;
    }
}

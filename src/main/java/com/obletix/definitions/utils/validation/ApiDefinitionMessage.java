package com.obletix.definitions.utils.validation;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;

/**
 * A message reported while converting a definition: its code, its severity, the functional path of the element it is
 * about and its text.
 */
public class ApiDefinitionMessage {

    private final String code;
    private final ValidationMessage.Type type;
    private final ElementPath path;
    private final String message;

    public ApiDefinitionMessage(String code, ValidationMessage.Type type, ElementPath path, String message) {
        this.code = code;
        this.type = type;
        this.path = path;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public ValidationMessage.Type getType() {
        return type;
    }

    public ElementPath getPath() {
        return path;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return type + " " + code + " at " + path + ": " + message;
    }
}

package com.obletix.definitions.oas3rwadef4translation;

import com.obletix.definitions.openapi30.deserializer.OpenApi30ObjectMapperProvider;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.ApiDefinitionMessage;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.OpenAPI;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Test helper: reads OpenAPI documents written with single quotes, and lists the warnings of a result.
 */
final class Oas3Documents {

    private Oas3Documents() {
    }

    /** Reads a JSON OpenAPI document in which ' stands for ". */
    static OpenAPI read(String json) {
        try {
            return OpenApi30ObjectMapperProvider.OPEN_API30_OBJECT_MAPPER_PROVIDER.getMapper(MediaType.JSON)
                .readValue(json.replace('\'', '"'), OpenAPI.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads a document made of the given paths and components JSON objects. */
    static OpenAPI document(String paths, String components) {
        return read("{'openapi':'3.0.1','info':{'title':'T','version':'1'},'paths':" + paths + ",'components':" + components + "}");
    }

    /** The warnings of the result as "CODE path". */
    static List<String> warnings(TranslationResult<?> result) {
        return result.getMessages().stream()
            .map(message -> message.getCode() + " " + message.getPath())
            .collect(Collectors.toList());
    }

    /** The codes of the result's warnings. */
    static List<String> codes(TranslationResult<?> result) {
        return result.getMessages().stream().map(ApiDefinitionMessage::getCode).collect(Collectors.toList());
    }

    static String json(Object oas3) {
        try {
            return OpenApi30ObjectMapperProvider.OPEN_API30_OBJECT_MAPPER_PROVIDER.getMapper(MediaType.JSON).writeValueAsString(oas3);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

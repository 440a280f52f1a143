package com.obletix.definitions.openapi30.deserializer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obletix.definitions.utils.utilitary.MediaType;

import io.swagger.v3.core.util.Json;

/**
 * Hands out the swagger-core mapper that reads and writes OpenAPI 3.0 documents.
 */
public final class OpenApi30ObjectMapperProvider {

    public static final OpenApi30ObjectMapperProvider OPEN_API30_OBJECT_MAPPER_PROVIDER = new OpenApi30ObjectMapperProvider();

    private static final ObjectMapper JSON_MAPPER = OpenApi30ReferenceInliner.inliningCopyOf(Json.mapper());

    private OpenApi30ObjectMapperProvider() {
    }

    /**
     * The OpenAPI 3.0 mapper for the media type: for JSON, swagger-core's JSON mapper, which also inlines the parameter
     * and path item references of the documents it reads (see {@link OpenApi30ReferenceInliner}).
     */
    public ObjectMapper getMapper(MediaType mediaType) {
        if (mediaType == MediaType.JSON) {
            return JSON_MAPPER;
        }
        throw new IllegalArgumentException("No OpenAPI 3.0 mapper for media type " + mediaType);
    }
}

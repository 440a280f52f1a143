package com.obletix.definitions.oas3rwadef4translation.oasBrokenApiFixes;

import io.swagger.v3.oas.models.headers.Header;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.responses.ApiResponse;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class OasSetters {

    /**
     * Adds a header to an {@link ApiResponse}, creating its header map when missing
     */
    public static BiConsumer<ApiResponse, Map.Entry<String, Header>> OAS_RESPONSE_HEADER_SETTER = (response, headerEntry) -> {
        if (response.getHeaders() == null) {
            response.setHeaders(new LinkedHashMap<>());
        }
        response.getHeaders().put(headerEntry.getKey(), headerEntry.getValue());
    };

    /**
     * Adds a media type to a {@link Content}
     */
    public static BiConsumer<Content, Map.Entry<String, MediaType>> OAS_CONTENT_MEDIATYPE_SETTER = (content, bodyEntry) ->
            content.addMediaType(bodyEntry.getKey(), bodyEntry.getValue());
}

package com.obletix.definitions.rwadef4.deserializer;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Holds the Jackson mapper that reads and writes the RWADEF4 model through its public fields.
 */
public final class Rwadef4ObjectMapperProvider {

    public static final Rwadef4ObjectMapperProvider RWADEF4_OBJECT_MAPPER_PROVIDER = new Rwadef4ObjectMapperProvider();

    private final ObjectMapper jsonMapper;

    private Rwadef4ObjectMapperProvider() {
        this.jsonMapper = createJsonMapper();
    }

    /**
     * The shared JSON mapper: public fields only (so parent links stay out), unknown properties ignored, null values left out,
     * indented output.
     */
    public ObjectMapper getJsonMapper() {
        return jsonMapper;
    }

    private static ObjectMapper createJsonMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(MapperFeature.AUTO_DETECT_GETTERS,
                       MapperFeature.AUTO_DETECT_IS_GETTERS,
                       MapperFeature.AUTO_DETECT_SETTERS,
                       MapperFeature.AUTO_DETECT_CREATORS);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY);
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        return mapper;
    }
}

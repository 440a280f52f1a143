package com.obletix.definitions.oas3rwadef4translation.utils;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import io.swagger.v3.oas.models.media.Encoding;

import java.util.List;

public class Oas3EncodingUtils {

    private Oas3EncodingUtils() {
    }

    /**
     * Split the comma-separated content types associated with the specified OAS 3 {@link Encoding}.
     *
     * @param oas3Encoding The {@link Encoding} containing the content types.
     * @return The split content types.
     */
    public static List<String> splitContentTypes(Encoding oas3Encoding) {
        return Lists.newArrayList(
                Splitter.on(",")
                        .trimResults()
                        .split(oas3Encoding.getContentType()));
    }
}

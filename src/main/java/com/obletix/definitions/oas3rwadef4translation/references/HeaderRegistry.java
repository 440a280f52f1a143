package com.obletix.definitions.oas3rwadef4translation.references;

import java.util.HashSet;
import java.util.Set;

/**
 *  <p>
 *      Keeps track of the names of the headers used in a response.
 *  </p>
 */
public class HeaderRegistry {

    private final Set<String> headersUsedInResponse = new HashSet<>();

    public void registerHeaderAsUsedInAResponse(String headerName) {
        headersUsedInResponse.add(headerName);
    }

    public boolean isUsedInAResponse(String headerName) {
        return headersUsedInResponse.contains(headerName);
    }

}

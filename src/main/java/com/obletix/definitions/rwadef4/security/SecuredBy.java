package com.obletix.definitions.rwadef4.security;

import java.util.ArrayList;
import java.util.List;

/**
 * A security requirement: the JSON reference of a security scheme and those of the scopes it requires.
 */
public class SecuredBy {

    /**
     * JSON reference of the SecurityScheme.
     */
    public String scheme;

    /**
     * JSON references of the Scopes (OAuth 2.0), or scope names (OpenID Connect).
     */
    public List<String> scopes = new ArrayList<>();

    public SecuredBy scheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public SecuredBy scopes(List<String> scopes) {
        this.scopes = scopes == null ? new ArrayList<>() : scopes;
        return this;
    }

    /**
     * The requirement that the API can be called without authentication.
     */
    public static class NoAuthentication extends SecuredBy {
    }
}

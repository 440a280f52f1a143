package com.obletix.definitions.rwadef4.security;

/**
 * Kinds of security scheme; the HTTP kinds carry the OAS3 HTTP authentication scheme as value.
 */
public enum SchemeType {
    BASIC("basic"),
    DIGEST("digest"),
    BEARER("bearer"),
    OAUTH2("OAuth 2.0"),
    OPEN_ID("OpenID Connect"),
    CUSTOM("Custom"),
    OAUTH1("OAuth 1.0"),
    PASS_THROUGH("Pass Through");

    public final String value;

    SchemeType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

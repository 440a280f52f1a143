package com.obletix.definitions.rwadef4.security;

/**
 * OAuth 2.0 authorization grants of a security scheme.
 */
public enum OAuth2Grant {
    IMPLICIT,
    PASSWORD,
    CLIENT_CREDENTIALS,
    AUTHORIZATION_CODE
}

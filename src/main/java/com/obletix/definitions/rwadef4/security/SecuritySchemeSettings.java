/*
 * Gathers the settings of a security scheme: authorization, token, refresh and OpenID Connect
 * URLs, the bearer format, the allowed grants and the named scopes. Only the scopes map is linked
 * to the settings, because its Scope values are definition elements with paths, while the grants
 * are plain enum values.
 */
package com.obletix.definitions.rwadef4.security;

import com.obletix.definitions.rwadef4.technical.AbstractDefinitionElement;
import com.obletix.definitions.rwadef4.technical.UuidMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a security scheme: OAuth 2.0 URIs, grants and scopes, OpenID Connect URL, bearer format.
 */
public class SecuritySchemeSettings extends AbstractDefinitionElement {

    public String authorizationUri;

    public String accessTokenUri;

    public String refreshUrl;

    public String openIdConnectUrl;

    public String bearerFormat;

    public List<OAuth2Grant> authorizationGrants = new ArrayList<>();

    public UuidMap<Scope> scopes = new UuidMap<>();

    public SecuritySchemeSettings() {
        // A JSON reference reaches a Scope through this map: the key adapter turns the fragment
        // into a UUID, and a fragment that is not a UUID finds nothing.
        link(scopes, "scopes");
    }

    public SecuritySchemeSettings authorizationUri(String authorizationUri) {
        this.authorizationUri = authorizationUri;
        return this;
    }

    public SecuritySchemeSettings accessTokenUri(String accessTokenUri) {
        this.accessTokenUri = accessTokenUri;
        return this;
    }

    public SecuritySchemeSettings refreshUrl(String refreshUrl) {
        this.refreshUrl = refreshUrl;
        return this;
    }

    public SecuritySchemeSettings openIdConnectUrl(String openIdConnectUrl) {
        this.openIdConnectUrl = openIdConnectUrl;
        return this;
    }

    public SecuritySchemeSettings bearerFormat(String bearerFormat) {
        this.bearerFormat = bearerFormat;
        return this;
    }

    public Scope attachScope(Scope scope) {
        return scopes.attachChild(scope);
    }
}

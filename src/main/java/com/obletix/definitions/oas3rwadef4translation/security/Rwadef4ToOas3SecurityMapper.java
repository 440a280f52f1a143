/*
 * Translates the security schemes and securedBy requirements of an rwadef4 definition into swagger
 * OAS3 security objects. Each result is wrapped in a TranslationResult that also carries
 * conversion warnings. Scheme conversion switches on the scheme type, and OAuth1 and pass-through
 * schemes yield an empty result. Those two types are also recorded in ignoredSecuritySchemes,
 * which requirement conversion later consults to drop requirements that point at them. Schemes
 * must therefore be converted before the requirements that reference them; otherwise an ignored
 * scheme is resolved and emitted like any other. Operation requirements fall back to the enclosing
 * resource's securedBy when the operation declares none.
 */
package com.obletix.definitions.oas3rwadef4translation.security;

import static com.google.common.collect.Iterables.get;
import static com.obletix.common.validation.ValidationMessage.Type.warning;
import static com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3ConversionMessage.IGNORED_SECURITY_REQUIREMENT;
import static com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3ConversionMessage.IGNORED_SECURITY_SCHEME_PARAMETER;
import static com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3ConversionMessage.INVALID_API_KEY_SCHEME;
import static com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3ConversionMessage.MULTIPLE_API_KEY_PARAMETERS;
import static com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3ConversionMessage.UNSUPPORTED_SECURITY_SCHEME;
import static java.util.Optional.ofNullable;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.security.OAuth2Grant;
import com.obletix.definitions.rwadef4.security.SchemeType;
import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.security.SecurityScheme;
import com.obletix.definitions.rwadef4.security.SecuritySchemeDescribedBy;
import com.obletix.definitions.rwadef4.security.SecuritySchemeSettings;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.utils.collections.CollectionUtils;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.Combiner;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.security.OAuthFlow;
import io.swagger.v3.oas.models.security.OAuthFlows;
import io.swagger.v3.oas.models.security.Scopes;
import io.swagger.v3.oas.models.security.SecurityRequirement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.jetbrains.annotations.NotNull;

public class Rwadef4ToOas3SecurityMapper {

    /**
     * Source definition, used only to resolve securedBy references and their OAuth2 scopes.
     */
    private final Definition definition;
    /**
     * Keyed by the scheme's JSON reference and looked up by securedBy.scheme, so both must use the
     * same string form. It is filled during scheme conversion and persists across calls for the
     * life of this mapper.
     */
    private final Map<String, SecurityScheme> ignoredSecuritySchemes = new HashMap<>();

    public Rwadef4ToOas3SecurityMapper(Definition definition) {
        this.definition = definition;
    }

    public TranslationResult<Entry<String, io.swagger.v3.oas.models.security.SecurityScheme>> convertSecurityScheme(SecurityScheme securityScheme) {
        // The description is set on top of the type-specific object. The entry is keyed by the
        // rwadef4 scheme name, which is the same name that requirement conversion writes into each
        // SecurityRequirement.
        return convertSecuritySchemeSpecificAttributes(securityScheme)
                .map(oas3Scheme -> oas3Scheme.description(securityScheme.description))
                .toEntryTranslationResult(securityScheme.name);
    }

    /**
     *  returns an empty result if the securityScheme has no oas3 counterpart
     *  In case of unsupported locations, the securityScheme is ignored at requirement conversion level
     */
    private TranslationResult<io.swagger.v3.oas.models.security.SecurityScheme> convertSecuritySchemeSpecificAttributes(SecurityScheme securityScheme) {
        // BASIC, OAUTH2, OPEN_ID and DIGEST also warn when describedBy declares headers or query
        // parameters, since those are dropped. BEARER and CUSTOM skip that warning; CUSTOM
        // consumes those parameters to build an API key.
        switch (securityScheme.type) {
            case BASIC:
                return convertBasicSchemeAttributes().combineMessages(warnIfDescribedByParameters(securityScheme));
            case OAUTH2:
                return convertOauth2SchemeAttributes(securityScheme).combineMessages(warnIfDescribedByParameters(securityScheme));
            case OPEN_ID:
                return convertOpenIdSchemeAttributes(securityScheme).combineMessages(warnIfDescribedByParameters(securityScheme));
            case BEARER:
                return convertBearerSchemeAttributes(securityScheme);
            case CUSTOM:
                return convertCustomSchemeAttributes(securityScheme);
            case DIGEST:
                return convertDigestSchemeAttributes().combineMessages(warnIfDescribedByParameters(securityScheme));
            case OAUTH1: // these schemes are not handled by OAS3
            case PASS_THROUGH: {
                // Recorded so that convertSecuredByItem can later turn requirements on this scheme
                // into a warning instead of resolving them.
                ignoredSecuritySchemes.put(securityScheme.getJsonReference(), securityScheme);
                return TranslationResult.<io.swagger.v3.oas.models.security.SecurityScheme>empty()
                        .addFieldMessage(UNSUPPORTED_SECURITY_SCHEME, securityScheme.getFunctionalPath(), UNSUPPORTED_SECURITY_SCHEME.getCode(), warning, securityScheme.type.getValue());
            }
            default:
                // Any type outside the cases above aborts the whole conversion rather than
                // producing a warning.
                throw new UnsupportedOperationException("Unsupported securityScheme type: " + securityScheme.type);
        }
    }

    /**
     * The scheme is returned only as a carrier for the optional message. A null describedBy, or
     * one with both maps empty, produces no warning; a non-null describedBy is assumed to have
     * non-null headers and queryParameters.
     */
    private TranslationResult<SecurityScheme> warnIfDescribedByParameters(SecurityScheme securityScheme) {
        if (securityScheme.describedBy == null){
            return TranslationResult.of(securityScheme);
        } else if (securityScheme.describedBy.headers.isEmpty() && securityScheme.describedBy.queryParameters.isEmpty()){
            return TranslationResult.of(securityScheme);
        } else {
            return TranslationResult.of(securityScheme).addFieldMessage(IGNORED_SECURITY_SCHEME_PARAMETER, securityScheme.getFunctionalPath(),
                    IGNORED_SECURITY_SCHEME_PARAMETER.getCode(), warning);
        }
    }

    /**
     * Unlike the bearer case, settings is dereferenced without a null check, so an OAuth2 scheme
     * must carry settings.
     */
    private static TranslationResult<io.swagger.v3.oas.models.security.SecurityScheme> convertOauth2SchemeAttributes(SecurityScheme securityScheme) {
        SecuritySchemeSettings settings = securityScheme.settings;
        return TranslationResult.of(new io.swagger.v3.oas.models.security.SecurityScheme().type(io.swagger.v3.oas.models.security.SecurityScheme.Type.OAUTH2)
                .flows(getAuth2FlowsForGrants(settings.authorizationGrants, settings)));
    }

    @NotNull
    private static Scopes getScopes(SecuritySchemeSettings settings) {
        Scopes oas3Scopes = new Scopes();
        // Scopes are keyed by each scope's own name, not by the map key. A missing description
        // becomes an empty string so every scope still gets an entry.
        settings.scopes.values().forEach(scope -> oas3Scopes.addString(scope.name, ofNullable(scope.description).orElse("")));
        return oas3Scopes;
    }

    @NotNull
    private static OAuthFlows getAuth2FlowsForGrants(List<OAuth2Grant> authorizationGrants, SecuritySchemeSettings securitySchemeSettings) {
        OAuthFlows oAuthFlows = new OAuthFlows();
        // Each grant fills one flow slot; flows with no matching grant stay unset. A repeated
        // grant overwrites its slot, so the last occurrence wins.
        authorizationGrants.forEach(grant -> fillOauthFlow(grant, oAuthFlows, securitySchemeSettings));
        return oAuthFlows;
    }

    /**
     * Which URLs are copied follows the flow kind: implicit gets only the authorization URL,
     * password and client credentials get only the token URL, and authorization code gets both.
     * All four flows get the refresh URL and a freshly built Scopes.
     */
    private static void fillOauthFlow(OAuth2Grant grant, OAuthFlows oAuthFlows, SecuritySchemeSettings settings) {
        switch (grant) {
            case IMPLICIT: {
                oAuthFlows.implicit(new OAuthFlow().scopes(getScopes(settings))
                        .authorizationUrl(settings.authorizationUri).refreshUrl(settings.refreshUrl));
                break;
            }
            case AUTHORIZATION_CODE: {
                oAuthFlows.authorizationCode(new OAuthFlow().scopes(getScopes(settings))
                        .authorizationUrl(settings.authorizationUri).tokenUrl(settings.accessTokenUri).refreshUrl(settings.refreshUrl));
                break;
            }
            case PASSWORD: {
                oAuthFlows.password(new OAuthFlow().scopes(getScopes(settings))
                        .tokenUrl(settings.accessTokenUri).refreshUrl(settings.refreshUrl));
                break;
            }
            case CLIENT_CREDENTIALS: {
                oAuthFlows.clientCredentials(new OAuthFlow().scopes(getScopes(settings))
                        .tokenUrl(settings.accessTokenUri).refreshUrl(settings.refreshUrl));
                break;
            }
            default: {
                // A grant outside these four aborts the conversion.
                throw new UnsupportedOperationException("Unsupported Oauth2 grant: " + grant);
            }
        }
    }

    private static TranslationResult<io.swagger.v3.oas.models.security.SecurityScheme> convertOpenIdSchemeAttributes(SecurityScheme securityScheme) {
        // Settings must be non-null here, because openIdConnectUrl is read directly.
        return TranslationResult.of(new io.swagger.v3.oas.models.security.SecurityScheme().type(io.swagger.v3.oas.models.security.SecurityScheme.Type.OPENIDCONNECT)
                .openIdConnectUrl(securityScheme.settings.openIdConnectUrl));
    }

    private static TranslationResult<io.swagger.v3.oas.models.security.SecurityScheme> convertBearerSchemeAttributes(SecurityScheme securityScheme) {
        return TranslationResult.of(new io.swagger.v3.oas.models.security.SecurityScheme().type(io.swagger.v3.oas.models.security.SecurityScheme.Type.HTTP)
                .scheme(SchemeType.BEARER.value)
                .bearerFormat(ofNullable(securityScheme.settings).flatMap(settings -> ofNullable(settings.bearerFormat)).orElse(null))
        );
    }

    /**
     * A custom scheme becomes an apiKey scheme named after a describedBy parameter. For example,
     * headers {X-Key} and query {key} give the name X-Key in HEADER, plus a warning that lists
     * [key] as unused.
     */
    private TranslationResult<io.swagger.v3.oas.models.security.SecurityScheme> convertCustomSchemeAttributes(SecurityScheme securityScheme) {
        io.swagger.v3.oas.models.security.SecurityScheme oas3SecurityScheme = new io.swagger.v3.oas.models.security.SecurityScheme()
                .type(io.swagger.v3.oas.models.security.SecurityScheme.Type.APIKEY);

        // A missing describedBy is treated as having no parameters, so it falls into the invalid
        // API key warning below.
        SecuritySchemeDescribedBy describedBy = securityScheme.describedBy != null ? securityScheme.describedBy : new SecuritySchemeDescribedBy();
        // Headers are concatenated before query parameters, so the first name is always a header
        // whenever any header exists.
        List<String> allParameterNames = Stream.concat(describedBy.headers.values().stream(), describedBy.queryParameters.values().stream())
                .map(DataType::getNameOrReferenceTargetName)
                .collect(Collectors.toList());
        // With no parameter the scheme cannot be expressed as an apiKey, so no scheme is produced
        // and the warning names the scheme.
        if (allParameterNames.size() == 0){
            return TranslationResult.<io.swagger.v3.oas.models.security.SecurityScheme>empty()
                    .addFieldMessage(INVALID_API_KEY_SCHEME, securityScheme.getFunctionalPath(), INVALID_API_KEY_SCHEME.getCode(), warning, securityScheme.name);
        }
        final String firstParameterName = get(allParameterNames, 0);

        final TranslationResult<io.swagger.v3.oas.models.security.SecurityScheme> schemeTranslationResult = TranslationResult.of(oas3SecurityScheme);
        // OAS3 apiKey holds a single parameter, so only the first is kept and the rest are
        // reported by name.
        if (allParameterNames.size() > 1){
            MULTIPLE_API_KEY_PARAMETERS.addMessage(schemeTranslationResult, securityScheme.getFunctionalPath(), warning,
                    firstParameterName, allParameterNames.stream().skip(1).collect(Collectors.toList())
                    );
        }
        // The location is HEADER whenever any header exists, otherwise QUERY. This matches where
        // the first name came from, because of the concatenation order above.
        return schemeTranslationResult.map(scheme -> oas3SecurityScheme.in(describedBy.headers.isEmpty() ?
                io.swagger.v3.oas.models.security.SecurityScheme.In.QUERY : io.swagger.v3.oas.models.security.SecurityScheme.In.HEADER)
                .name(firstParameterName));
    }

    /**
     * Digest and basic need no settings; they map to HTTP with the scheme value taken from
     * SchemeType.
     */
    private static TranslationResult<io.swagger.v3.oas.models.security.SecurityScheme> convertDigestSchemeAttributes() {
        return TranslationResult.of(new io.swagger.v3.oas.models.security.SecurityScheme().type(io.swagger.v3.oas.models.security.SecurityScheme.Type.HTTP)
                .scheme(SchemeType.DIGEST.value));
    }

    private static TranslationResult<io.swagger.v3.oas.models.security.SecurityScheme> convertBasicSchemeAttributes() {
        final io.swagger.v3.oas.models.security.SecurityScheme oas3SecurityScheme = new io.swagger.v3.oas.models.security.SecurityScheme()
                .type(io.swagger.v3.oas.models.security.SecurityScheme.Type.HTTP)
                .scheme(SchemeType.BASIC.value);
        return TranslationResult.of(oas3SecurityScheme);
    }

    /**
     * Requirements are emitted in list order, and each item's path is the given path resolved with
     * "Security requirements" and its index. A null entry means calls without auth are allowed.
     * For example, [null] yields no requirements, while [A, null] yields [{A: []}, {}], meaning A
     * or anonymous.
     */
    public TranslationResult<List<SecurityRequirement>> convertSecurityRequirements(List<SecuredBy> securedByList, ElementPath functionalPath) {
        TranslationResult<List<SecurityRequirement>> securityRequirementsResult = TranslationResult.of(new ArrayList<>());
        CollectionUtils.forEachIndexed(securedByList, (index, securedBy) -> {
            ElementPath elementFunctionalPath = functionalPath.resolve("Security requirements", index);
            if (securedBy == null){
                if (securedByList.size() == 1) { // if securedByList only contains a null element, we can omit the requirement
                    return;
                }
                @Nonnull TranslationResult<SecurityRequirement> emptySecurityRequirement = TranslationResult.of(new SecurityRequirement());
                // otherwise it means there is more than one requirement, which means the requirement list
                // must contain an empty security requirements to represent the null entry in diagram: the API can be called with no auth
                securityRequirementsResult.combineWith(Combiner.addInListIfNotNull(emptySecurityRequirement).with(emptySecurityRequirement));
            }else {
                TranslationResult<SecurityRequirement> securityRequirementResult = convertSecuredByItem(securedBy, elementFunctionalPath);
                // Each converted item is merged into the list result through the Combiner. A
                // requirement on an ignored scheme comes back empty, with a warning.
                securityRequirementsResult.combineWith(Combiner.addInListIfNotNull(securityRequirementResult).with(securityRequirementResult));
            }
        });
        return securityRequirementsResult;
    }

    /**
     * securedBy must not be null
     */
    private TranslationResult<SecurityRequirement> convertSecuredByItem(@Nonnull SecuredBy securedBy, ElementPath functionalPath) {
        // convertSecurityRequirements handles null items itself, so reaching here with null is a
        // caller error.
        Objects.requireNonNull(securedBy, "null securedBy items should already be handled");
        // The warning reports the ignored scheme's display name rather than the reference string.
        if (ignoredSecuritySchemes.containsKey(securedBy.scheme)){
            return TranslationResult.<SecurityRequirement>empty()
                    .addFieldMessage(IGNORED_SECURITY_REQUIREMENT, functionalPath, IGNORED_SECURITY_REQUIREMENT.getCode(), warning, ignoredSecuritySchemes.get(securedBy.scheme).name);
        }
        TranslationResult<SecurityRequirement> translationResult = new TranslationResult<>();
        // A securedBy whose reference cannot be resolved aborts the conversion instead of
        // producing a warning.
        SecurityScheme securityScheme = ReferenceResolver.resolveSecuredBy(translationResult, definition, securedBy, functionalPath)
                .orElseThrow(() -> new IllegalArgumentException("Invalid securedBy reference: " + securedBy.scheme));
        // OpenID scopes are copied as written, while OAuth2 scopes go through reference
        // resolution. Every other scheme type is listed with an empty scope list, as swagger's
        // single-argument addList does.
        if (securityScheme.type == SchemeType.OPEN_ID) {
            return translationResult.setResult(new SecurityRequirement().addList(securityScheme.name, securedBy.scopes));
        } else if (securityScheme.type == SchemeType.OAUTH2) {
            List<String> resolvedScopes = ReferenceResolver.resolveSecuredByScopes(translationResult, definition, functionalPath, securedBy);
            return translationResult.setResult(new SecurityRequirement().addList(securityScheme.name, resolvedScopes));
        } else {
            return translationResult.setResult(new SecurityRequirement().addList(securityScheme.name));
        }
    }

    /**
     * The operation's own securedBy takes precedence, and the resource's list applies only when
     * the operation's is empty. Either way the operation's functional path is used for messages.
     */
    public TranslationResult<List<SecurityRequirement>> convertOperationSecurityRequirements(Operation operation){
        if (!operation.securedBy.isEmpty()) {
            return convertSecurityRequirements(operation.securedBy, operation.getFunctionalPath());
        }
        // Assumes the operation's grandparent is a Resource; any other parent chain fails on this
        // cast.
        Resource parentResource = (Resource) operation.getParent().getParent();
        if (!parentResource.securedBy.isEmpty()){
            return convertSecurityRequirements(parentResource.securedBy, operation.getFunctionalPath());
        }
        // When neither level declares requirements, no security is emitted for the operation.
        return TranslationResult.empty();
    }
}

/*
 * Maps OAS3 security schemes and security requirements into the rwadef4 model, reporting anything
 * it cannot carry over as warnings on a shared TranslationResult rather than failing.
 * convertSecurityScheme turns one named OAS3 scheme into a SecurityScheme, picking a rwadef4
 * scheme type and, for OAuth2, merging every declared flow into a single SecuritySchemeSettings.
 * convertSecurityRequirements resolves requirement names and scopes against the schemes already
 * present in the Definition's contract, so schemes must be converted and stored there first, or
 * each reference yields an unknown-scheme warning. Each warning is tied to an ElementPath under
 * securitySchemes or under the caller's path.
 */
package com.obletix.definitions.oas3rwadef4translation.security;

import com.obletix.common.validation.ValidationMessage.Type;
import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.security.OAuth2Grant;
import com.obletix.definitions.rwadef4.security.SchemeType;
import com.obletix.definitions.rwadef4.security.Scope;
import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.security.SecurityScheme;
import com.obletix.definitions.rwadef4.security.SecuritySchemeDescribedBy;
import com.obletix.definitions.rwadef4.security.SecuritySchemeSettings;
import com.obletix.definitions.rwadef4.types.StringDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.security.OAuthFlow;
import io.swagger.v3.oas.models.security.SecurityRequirement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Oas3ToRwadef4SecurityMapper {

	private static final Logger LOGGER = LoggerFactory.getLogger(Oas3ToRwadef4SecurityMapper.class);

	private static final String AUTHORIZATION_HEADER_NAME = "Authorization";
	private static final ElementPath SECURITY_SCHEMES_FUNCTIONAL_PATH = new ElementPath("securitySchemes");

	private static final String SECURED_BY_ATTRIBUTE = "security";

	//SecuritySettings attributes
	private static final String AUTHORIZATION_URI_ATTRIBUTE = "authorizationUri";
	private static final String ACCESS_TOKEN_URI_ATTRIBUTE = "accessTokenUri";
	private static final String REFRESH_URL_ATTRIBUTE = "refreshUrl";

	//OAS3 scheme types
	private static final String DIGEST_SCHEME = "digest";
	private static final String BASIC_SCHEME = "basic";
	private static final String BEARER_SCHEME = "bearer";
	private static final String FLOWS_FUNCTIONAL_ATTRIBUTE = "flows";
	// OAuth2 flows
	private static final String IMPLICIT_FLOW = "implicit";
	private static final String CLIENT_CREDENTIALS_FLOW = "clientCredentials";
	private static final String AUTHORIZATION_CODE_FLOW = "authorizationCode";
	private static final String PASSWORD_FLOW = "password";

	/**
	 * Collects the warnings from every conversion this instance performs; the instance holds no
	 * other state between calls.
	 */
	private final TranslationResult<Definition> translationResult;

	public Oas3ToRwadef4SecurityMapper(TranslationResult<Definition> translationResult) {
		this.translationResult = translationResult;
	}

	/**
	 * The name is both the scheme's name and the last element of its warning path, e.g.
	 * securitySchemes resolved with petAuth; for OAuth2, flow warnings go further down under flows
	 * and the flow name.
	 */
	public SecurityScheme convertSecurityScheme(String name, io.swagger.v3.oas.models.security.SecurityScheme oas3SecurityScheme) {
		ElementPath securitySchemeFunctionalPath = SECURITY_SCHEMES_FUNCTIONAL_PATH.resolve(name);
		SecurityScheme securityScheme = new SecurityScheme()
				.name(name)
				.description(oas3SecurityScheme.getDescription());

		switch(oas3SecurityScheme.getType()) {
			case HTTP:
				// An HTTP scheme other than basic, digest or bearer leaves the type null, with no
				// warning.
				securityScheme.type(mapHTTPSchemeType(oas3SecurityScheme.getScheme()).orElse(null));
				// The bearer format is only kept for bearer; for basic or digest it is dropped.
				if(securityScheme.type == SchemeType.BEARER) {
					importBearerFormatIfDefined(securityScheme, oas3SecurityScheme);
				}
				break;

			case OPENIDCONNECT:
				securityScheme.type(SchemeType.OPEN_ID);
				securityScheme.settings(newOIDCSecuritySettings(oas3SecurityScheme));
				break;

			case OAUTH2:
				securityScheme.type(SchemeType.OAUTH2);
				securityScheme.settings(newOAuth2SecuritySettings(securitySchemeFunctionalPath, oas3SecurityScheme));
				break;

			// An API key becomes a CUSTOM scheme whose key is described as a string header or
			// query parameter named after the OAS3 key name; other locations leave the scheme
			// without a describedBy.
			case APIKEY:
				securityScheme.type(SchemeType.CUSTOM);
				newApiKeyDescribedBy(securitySchemeFunctionalPath, oas3SecurityScheme.getIn(), oas3SecurityScheme.getName())
						.ifPresent(securityScheme::attachDescribedBy);
				break;
		}
		return securityScheme;
	}

	/**
	 * Returns a single SecuredBy built from the first entry of the requirement, or empty when that
	 * entry's scheme cannot be found.
	 */
	public Optional<SecuredBy> convertSecurityRequirements(ElementPath parentFunctionalPath, Definition rwadef4Definition, SecurityRequirement securityRequirements) {
		ElementPath securedByFunctionalPath = parentFunctionalPath.resolve(SECURED_BY_ATTRIBUTE);

		// An empty requirement object in OAS3 means no authentication is required, so it maps to
		// NoAuthentication rather than to a scheme reference.
		if(securityRequirements.size() == 0) {
			return Optional.of(new SecuredBy.NoAuthentication());
		}

		// With several schemes in one requirement only the first is kept, and the rest are
		// reported once as a warning on the security path.
		if(securityRequirements.size() > 1) {
			Oas3ToRwadef4ConversionMessage.UNSUPPORTED_MULTIPLE_SCHEMES_REQUIREMENT.addMessage(
					translationResult, securedByFunctionalPath, Type.warning);
		}

		// The first entry follows the map's iteration order; its key is the scheme name and its
		// value the requested scopes.
		Map.Entry<String, List<String>> securityEntry = new ArrayList<>(securityRequirements.entrySet()).get(0);
		return convertSecurityRequirement(securedByFunctionalPath, rwadef4Definition, securityEntry.getKey(), securityEntry.getValue());
	}

	/**
	 * Builds a <code>SecuredBy</code> referencing the named security scheme and, for OAuth2 and OpenId Connect schemes, the requested scopes.
	 */
	private Optional<SecuredBy> convertSecurityRequirement(ElementPath parentFunctionalPath, Definition rwadef4Definition, String schemeName, List<String> scopes) {
		ElementPath schemeFunctionalPath = parentFunctionalPath.resolve(schemeName);
		// Lookup goes through the Definition's contract, so the scheme must have been converted
		// and stored there already.
		Optional<SecurityScheme> optionalScheme = findSecuritySchemeByName(rwadef4Definition, schemeName);

		if(optionalScheme.isPresent()) {
			SecurityScheme securityScheme = optionalScheme.get();
			SecuredBy securedBy = new SecuredBy();
			securedBy.scheme(securityScheme.getJsonReference());
			// Scopes are only translated for OAuth2 and OpenId Connect; for other scheme types, or
			// a null or empty list, the SecuredBy carries just the scheme reference.
			if(!EvalUtils.isNullOrEmpty(scopes)) {
				if (securityScheme.type == SchemeType.OAUTH2 ) {
					securedBy.scopes(mapOauth2SecuritySchemeScopes(schemeFunctionalPath, securityScheme, scopes));
				} else if (securityScheme.type == SchemeType.OPEN_ID) {
					// local definition points on scope defined for OpenId connect scheme
					securedBy.scopes(scopes);
				}
			}
			return Optional.of(securedBy);
		}

		// An unresolved name produces a warning carrying that name and an empty result, so the
		// caller gets no SecuredBy for this requirement.
		Oas3ToRwadef4ConversionMessage.UNKNOWN_REFERENCED_SECURITY_SCHEME.addMessage(
				translationResult, schemeFunctionalPath, Type.warning, schemeName);
		return Optional.empty();
	}

	/**
	 * Resolves each requested scope name against the scopes stored in the scheme's settings and
	 * returns their JSON references in request order. A name with no match, e.g. write:pets when
	 * the flows declared only read:pets, is dropped with a warning naming the scope and scheme, so
	 * the result can be shorter than the input.
	 */
	private List<String> mapOauth2SecuritySchemeScopes(ElementPath schemeFunctionalPath, SecurityScheme rwadef4SecurityScheme, List<String> oas3Scopes) {
		List<String> rwadef4Scopes = new ArrayList<>();

		oas3Scopes.forEach(oas3Scope -> {
			// Matches on the scope's name field rather than the key of the scopes map; the first
			// match wins.
			Optional<Scope> optionalScope = rwadef4SecurityScheme.settings.scopes.values()
					.stream().filter(scope -> scope.name.equals(oas3Scope))
					.findFirst();

			if(optionalScope.isPresent()) {
				Scope referencedScope = optionalScope.get();
				rwadef4Scopes.add(referencedScope.getJsonReference());
			} else {
				Oas3ToRwadef4ConversionMessage.UNKNOWN_REFERENCED_SCOPE.addMessage(
						translationResult, schemeFunctionalPath, Type.warning, oas3Scope, rwadef4SecurityScheme.name);
			}
		});

		return rwadef4Scopes;
	}

	/**
	 * Matches on each scheme's name field rather than the map key and returns the first match in
	 * the map's iteration order.
	 */
	private Optional<SecurityScheme> findSecuritySchemeByName(Definition rwadef4Definition, String securitySchemeName) {
		return rwadef4Definition.contract.securitySchemes.values()
				.stream().filter(securityScheme -> securityScheme.name.equals(securitySchemeName))
				.findFirst();
	}

	/**
	 * Comparison ignores case, so Basic or BEARER match too; null or unrecognised values give
	 * empty.
	 */
	private Optional<SchemeType> mapHTTPSchemeType(String type) {
		if(BASIC_SCHEME.equalsIgnoreCase(type)) {
			return Optional.of(SchemeType.BASIC);
		} else if (DIGEST_SCHEME.equalsIgnoreCase(type)) {
			return Optional.of(SchemeType.DIGEST);
		} else if(BEARER_SCHEME.equalsIgnoreCase(type)) {
			return Optional.of(SchemeType.BEARER);
		}
		return Optional.empty();
	}

	/**
	 * Replaces the scheme's settings with a new object holding only the bearer format, and leaves
	 * settings untouched when no format is given.
	 */
	private void importBearerFormatIfDefined(SecurityScheme rwadef4SecurityScheme, io.swagger.v3.oas.models.security.SecurityScheme oas3SecurityScheme) {
		Optional.ofNullable(oas3SecurityScheme.getBearerFormat())
				.ifPresent(bearerFormat -> {
					rwadef4SecurityScheme.settings(new SecuritySchemeSettings().bearerFormat(bearerFormat));
				});
	}

	/* OpenId Connect */

	private SecuritySchemeSettings newOIDCSecuritySettings(io.swagger.v3.oas.models.security.SecurityScheme oas3SecurityScheme) {
		return new SecuritySchemeSettings().openIdConnectUrl(oas3SecurityScheme.getOpenIdConnectUrl());
	}

	/* OAuth2 */

	private SecuritySchemeSettings newOAuth2SecuritySettings(ElementPath securitySchemeFunctionalPath, io.swagger.v3.oas.models.security.SecurityScheme oas3SecurityScheme) {
		// The bearer format is copied here too, and this one settings object is shared by all four
		// flow mappers, which fill it in turn.
		SecuritySchemeSettings schemeSettings = new SecuritySchemeSettings().bearerFormat(oas3SecurityScheme.getBearerFormat());

		Optional.ofNullable(oas3SecurityScheme.getFlows())
				.ifPresent(oAuth2Flows -> {
					// Order matters, because a URL claimed by an earlier flow blocks a later one:
					// an implicit flow's authorizationUri makes the authorization code flow be
					// rejected with a warning and no grant.
					mapImplicitFlowDetails(securitySchemeFunctionalPath, schemeSettings, oAuth2Flows.getImplicit());
					mapPasswordFlowDetails(securitySchemeFunctionalPath, schemeSettings, oAuth2Flows.getPassword());
					mapClientCredentialsFlowDetails(securitySchemeFunctionalPath, schemeSettings, oAuth2Flows.getClientCredentials());
					mapAuthorizationCodeDetails(securitySchemeFunctionalPath, schemeSettings, oAuth2Flows.getAuthorizationCode());
				});

		return schemeSettings;
	}

	/* OAUTH2 FLOWS*/

	private void mapImplicitFlowDetails(ElementPath securitySchemeFunctionalPath, SecuritySchemeSettings rwadef4SchemeSettings, OAuthFlow oas3ImplicitFlowDetails) {
		ElementPath flowFunctionalPath = securitySchemeFunctionalPath.resolve(FLOWS_FUNCTIONAL_ATTRIBUTE).resolve(IMPLICIT_FLOW);
		if(Objects.nonNull(oas3ImplicitFlowDetails)) {
			// The implicit flow claims only authorizationUri; it is accepted only if no earlier
			// flow set that URI, and only then is its grant added and its refresh URL and scopes
			// merged.
			boolean flowIsValid = setSchemeSettingsPropertyIfNotDefined(flowFunctionalPath, AUTHORIZATION_URI_ATTRIBUTE,
					oas3ImplicitFlowDetails.getAuthorizationUrl(), rwadef4SchemeSettings.authorizationUri, rwadef4SchemeSettings::authorizationUri);
			if(flowIsValid) {
				rwadef4SchemeSettings.authorizationGrants.add(OAuth2Grant.IMPLICIT);
				mapCommonFlowProperties(flowFunctionalPath, rwadef4SchemeSettings, oas3ImplicitFlowDetails);
			}
		}
	}

	private void mapPasswordFlowDetails(ElementPath securitySchemeFunctionalPath, SecuritySchemeSettings rwadef4SchemeSettings, OAuthFlow oas3PasswordFlowDetails) {
		ElementPath flowFunctionalPath = securitySchemeFunctionalPath.resolve(FLOWS_FUNCTIONAL_ATTRIBUTE).resolve(PASSWORD_FLOW);
		if(Objects.nonNull(oas3PasswordFlowDetails)) {
			// Password and client credentials both claim accessTokenUri, so once password has set
			// it to a value, a client credentials flow is rejected.
			boolean flowIsValid = setSchemeSettingsPropertyIfNotDefined(flowFunctionalPath, ACCESS_TOKEN_URI_ATTRIBUTE,
					oas3PasswordFlowDetails.getTokenUrl(), rwadef4SchemeSettings.accessTokenUri, rwadef4SchemeSettings::accessTokenUri);
			if(flowIsValid) {
				rwadef4SchemeSettings.authorizationGrants.add(OAuth2Grant.PASSWORD);
				mapCommonFlowProperties(flowFunctionalPath, rwadef4SchemeSettings, oas3PasswordFlowDetails);
			}
		}
	}

	private void mapClientCredentialsFlowDetails(ElementPath securitySchemeFunctionalPath, SecuritySchemeSettings rwadef4SchemeSettings, OAuthFlow oas3ClientCredentialsFlowDetails) {
		ElementPath flowFunctionalPath = securitySchemeFunctionalPath.resolve(FLOWS_FUNCTIONAL_ATTRIBUTE).resolve(CLIENT_CREDENTIALS_FLOW);
		if(Objects.nonNull(oas3ClientCredentialsFlowDetails)) {
			boolean flowIsValid = setSchemeSettingsPropertyIfNotDefined(flowFunctionalPath, ACCESS_TOKEN_URI_ATTRIBUTE,
					oas3ClientCredentialsFlowDetails.getTokenUrl(), rwadef4SchemeSettings.accessTokenUri, rwadef4SchemeSettings::accessTokenUri);
			if(flowIsValid) {
				rwadef4SchemeSettings.authorizationGrants.add(OAuth2Grant.CLIENT_CREDENTIALS);
				mapCommonFlowProperties(flowFunctionalPath, rwadef4SchemeSettings, oas3ClientCredentialsFlowDetails);
			}
		}
	}

	private void mapAuthorizationCodeDetails(ElementPath securitySchemeFunctionalPath, SecuritySchemeSettings rwadef4SchemeSettings, OAuthFlow oas3AuthorizationCodeFlowDetails) {
		ElementPath flowFunctionalPath = securitySchemeFunctionalPath.resolve(FLOWS_FUNCTIONAL_ATTRIBUTE).resolve(AUTHORIZATION_CODE_FLOW);
		if(Objects.nonNull(oas3AuthorizationCodeFlowDetails)) {
			// Saved because this flow claims two URLs: if authorizationUri gets written but
			// accessTokenUri is already taken, that first write must be undone.
			String authorizationUriBeforeFlow = rwadef4SchemeSettings.authorizationUri;
			boolean flowIsValid = setSchemeSettingsPropertyIfNotDefined(flowFunctionalPath, AUTHORIZATION_URI_ATTRIBUTE,
					oas3AuthorizationCodeFlowDetails.getAuthorizationUrl(), rwadef4SchemeSettings.authorizationUri, rwadef4SchemeSettings::authorizationUri);
			// Short-circuits: when the authorization URL is rejected, the token URL is neither
			// checked nor written, so only one warning is issued.
			flowIsValid = flowIsValid && setSchemeSettingsPropertyIfNotDefined(flowFunctionalPath, ACCESS_TOKEN_URI_ATTRIBUTE,
					oas3AuthorizationCodeFlowDetails.getTokenUrl(), rwadef4SchemeSettings.accessTokenUri, rwadef4SchemeSettings::accessTokenUri);
			if(flowIsValid) {
				rwadef4SchemeSettings.authorizationGrants.add(OAuth2Grant.AUTHORIZATION_CODE);
				mapCommonFlowProperties(flowFunctionalPath, rwadef4SchemeSettings, oas3AuthorizationCodeFlowDetails);
			} else {
				// Restores the value from before this flow, e.g. null when only an earlier
				// password flow had set accessTokenUri, so a rejected flow leaves no
				// authorizationUri behind.
				rwadef4SchemeSettings.authorizationUri(authorizationUriBeforeFlow);
			}
		}
	}

	/**
	 * Runs only for accepted flows. Refresh URLs follow the same first-flow-wins rule as the other
	 * URLs, and scopes from all accepted flows are merged into one set keyed by name.
	 */
	private void mapCommonFlowProperties(ElementPath securitySchemeFunctionalPath, SecuritySchemeSettings rwadef4SchemeSettings, OAuthFlow oas3FlowDetails) {
		// Skipping a missing refresh URL keeps such a flow from raising a conflict warning against
		// one set earlier, and from writing null.
		if(oas3FlowDetails.getRefreshUrl() != null) {
			setSchemeSettingsPropertyIfNotDefined(securitySchemeFunctionalPath, REFRESH_URL_ATTRIBUTE,
					oas3FlowDetails.getRefreshUrl(), rwadef4SchemeSettings.refreshUrl, rwadef4SchemeSettings::refreshUrl);
		}
		// Each OAS3 scope entry maps a name to a description and becomes a Scope.
		if(oas3FlowDetails.getScopes() != null) {
			oas3FlowDetails.getScopes()
					.entrySet().stream()
					.map(scopeEntry -> new Scope()
							.name(scopeEntry.getKey())
							.description(scopeEntry.getValue()))
					.forEach(scope -> attachScopeIfNonExisting(rwadef4SchemeSettings, scope));
		}
	}

	/**
	 * Scopes are compared by name only, so read:pets declared in two flows is attached once, with
	 * the description from the flow mapped first.
	 */
	private void attachScopeIfNonExisting(SecuritySchemeSettings rwadef4SchemeSettings, Scope rwadef4Scope) {
		boolean scopesAlreadyExists = rwadef4SchemeSettings.scopes.values().stream()
				.anyMatch(scope -> scope.name.equals(rwadef4Scope.name));

		if(!scopesAlreadyExists) {
			rwadef4SchemeSettings.attachScope(rwadef4Scope);
		}
	}

	/**
	 * Receives the current rwadef4 value and a setter for it. A non-null current value wins: the
	 * OAS3 value is discarded, a warning names the property, and false tells the caller to reject
	 * the flow.
	 */
	private boolean setSchemeSettingsPropertyIfNotDefined(ElementPath securitySchemeFunctionalPath, String propertyName,  String oas3PropertyValue, String rwadef4PropertyValue, Consumer<String> propertySetter) {
		if(Objects.nonNull(rwadef4PropertyValue)) {
			Oas3ToRwadef4ConversionMessage.ALREADY_DEFINED_FLOW_URL.addMessage(
					translationResult, securitySchemeFunctionalPath, Type.warning, propertyName);
			return false;
		}
		// A null OAS3 value is written as well and still counts as success.
		propertySetter.accept(oas3PropertyValue);
		return true;
	}

	/* API KEY */

	private Optional<SecuritySchemeDescribedBy> newApiKeyDescribedBy(ElementPath securitySchemeFunctionalPath, io.swagger.v3.oas.models.security.SecurityScheme.In apiKeyParameterType, String elementName) {
		// The key's data type is a StringDataType carrying the OAS3 parameter name, e.g. api_key.
		SecuritySchemeDescribedBy describedBy = new SecuritySchemeDescribedBy();
		StringDataType apiKeyDataType = (StringDataType) new StringDataType().name(elementName);
		switch(apiKeyParameterType) {
			case QUERY:
				describedBy.attachQueryParameter(apiKeyDataType);
				return Optional.of(describedBy);

			case HEADER:
				describedBy.attachHeader(apiKeyDataType);
				return Optional.of(describedBy);

			// Any other location, such as a cookie, yields a warning with the location and no
			// describedBy, so the CUSTOM scheme has no key description.
			default:
				Oas3ToRwadef4ConversionMessage.UNSUPPORTED_API_KEY_LOCATION.addMessage(
						translationResult, securitySchemeFunctionalPath, Type.warning, apiKeyParameterType.toString());
				return Optional.empty();
		}
	}
}

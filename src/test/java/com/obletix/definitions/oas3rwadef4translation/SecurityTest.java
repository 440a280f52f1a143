/*
 * Checks how security schemes and requirements move between OAS3 and RWADEF4. Most tests read a
 * document with a single GET /p, import it, check scheme types, settings, requirement scopes and
 * warnings, then export the Definition and compare schemes and requirements with those read in.
 * The last test builds a Definition in code instead, to see which scheme types, and which
 * requirements naming them, the export leaves out. The helpers are static and hold no state, so
 * each test owns its document and both translation results.
 */
package com.obletix.definitions.oas3rwadef4translation;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.security.*;
import com.obletix.definitions.rwadef4.utils.Method;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.security.SecurityRequirement;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Security schemes and requirements: imported into RWADEF4, then exported back to the same OAS3 ones.
 */
class SecurityTest {

    /**
     * Fills one template: schemes is the securitySchemes map, security the document-wide
     * requirement list and operationSecurity the list on GET /p, each inserted as JSON text.
     */
    private static OpenAPI document(String schemes, String security, String operationSecurity) {
        return Oas3Documents.read("{'openapi':'3.0.1','info':{'title':'T','version':'1'},'security':" + security + ","
            + "'paths':{'/p':{'get':{'security':" + operationSecurity + ",'responses':{'200':{'description':'ok'}}}}},"
            + "'components':{'securitySchemes':" + schemes + "}}");
    }

    /**
     * Matches on the scheme's name field, not its map key; no match fails with AssertionError.
     */
    private static SecurityScheme scheme(Definition definition, String name) {
        return definition.contract.securitySchemes.values().stream().filter(scheme -> name.equals(scheme.name))
            .findFirst().orElseThrow(AssertionError::new);
    }

    private static Operation operation(Definition definition) {
        // Takes the first operation of the first resource, which is GET /p for documents built by
        // document().
        return definition.contract.resources.values().iterator().next().operations.values().iterator().next();
    }

    /**
     * Requirements compare as swagger models, scheme names with their scope lists, at document and
     * at operation level.
     */
    private static void assertRequirementsExportedAsRead(OpenAPI document, OpenAPI exported) {
        assertEquals(document.getSecurity(), exported.getSecurity());
        assertEquals(document.getPaths().get("/p").getGet().getSecurity(), exported.getPaths().get("/p").getGet().getSecurity());
    }

    @Test
    void httpAndApiKeySchemesComeBack() {
        OpenAPI document = document("{'basic':{'type':'http','scheme':'basic'},'bearer':{'type':'http','scheme':'bearer','bearerFormat':'JWT'},"
                + "'hkey':{'type':'apiKey','in':'header','name':'X-Key'},'qkey':{'type':'apiKey','in':'query','name':'key'},"
                + "'ckey':{'type':'apiKey','in':'cookie','name':'c'}}",
            "[{'basic':[]},{'bearer':[]},{'hkey':[]}]", "[{'qkey':[]}]");

        TranslationResult<Definition> imported = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(document);

        Definition definition = imported.getResult();
        // http basic and bearer get their own types while every apiKey scheme becomes CUSTOM; the
        // bearer format moves into settings, and the cookie key has no describedBy, matching the
        // warning on its location.
        assertEquals(asList(SchemeType.BASIC, SchemeType.BEARER, SchemeType.CUSTOM, SchemeType.CUSTOM, SchemeType.CUSTOM, "JWT", null),
            asList(scheme(definition, "basic").type, scheme(definition, "bearer").type, scheme(definition, "hkey").type, scheme(definition, "qkey").type,
                scheme(definition, "ckey").type, scheme(definition, "bearer").settings.bearerFormat, scheme(definition, "ckey").describedBy));
        assertEquals(singletonList("UNSUPPORTED_API_KEY_LOCATION #/securitySchemes/ckey"), Oas3Documents.warnings(imported));

        TranslationResult<OpenAPI> exported = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(definition);

        Map<String, io.swagger.v3.oas.models.security.SecurityScheme> schemes = document.getComponents().getSecuritySchemes();
        schemes.remove("ckey"); // came in without its parameter: cannot go out
        // The remaining four schemes, header and query keys included, must come back equal.
        assertEquals(schemes, exported.getResult().getComponents().getSecuritySchemes());
        assertRequirementsExportedAsRead(document, exported.getResult());
        // The cookie key is warned again on export, now at its RWADEF4 path.
        assertEquals(singletonList("INVALID_API_KEY_SCHEME #/contract/securitySchemes/ckey"), Oas3Documents.warnings(exported));
    }

    @Test
    void oauth2AndOpenIdConnectComeBackWithTheirScopes() {
        OpenAPI document = document("{'oauth':{'type':'oauth2','flows':{"
                + "'implicit':{'authorizationUrl':'https://a/auth','scopes':{'read':'Read','write':'Write'}},"
                + "'password':{'tokenUrl':'https://a/token','scopes':{'read':'Read','write':'Write'}}}},"
                + "'oidc':{'type':'openIdConnect','openIdConnectUrl':'https://a/oidc'}}",
            "[{'oauth':['read','write']}]", "[{'oidc':['profile']}]");

        TranslationResult<Definition> imported = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(document);

        Definition definition = imported.getResult();
        SecurityScheme oauth = scheme(definition, "oauth");
        // Grants follow the order of the input flows: implicit, then password.
        assertEquals(asList(SchemeType.OAUTH2, asList(OAuth2Grant.IMPLICIT, OAuth2Grant.PASSWORD), SchemeType.OPEN_ID),
            asList(oauth.type, oauth.settings.authorizationGrants, scheme(definition, "oidc").type));
        // Document-level scopes are stored as JSON references to the scheme's Scope objects,
        // matching the order of its declared scopes.
        assertEquals(oauth.settings.scopes.values().stream().map(Scope::getJsonReference).collect(Collectors.toList()),
            definition.contract.securedBy.get(0).scopes);
        // openIdConnect declares no scopes, so the operation's 'profile' stays a plain name.
        assertEquals(singletonList("profile"), operation(definition).securedBy.get(0).scopes);
        assertEquals(emptyList(), Oas3Documents.warnings(imported));

        TranslationResult<OpenAPI> exported = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(definition);

        // Flows, URLs and scope descriptions must all come back unchanged.
        assertEquals(document.getComponents().getSecuritySchemes(), exported.getResult().getComponents().getSecuritySchemes());
        assertRequirementsExportedAsRead(document, exported.getResult());
        assertEquals(emptyList(), Oas3Documents.warnings(exported));
    }

    @Test
    void requirementOnUnknownScopeOrSchemeIsWarned() {
        OpenAPI document = document("{'oauth':{'type':'oauth2','flows':{'implicit':{'authorizationUrl':'https://a/auth','scopes':{'read':'Read'}}}}}",
            "[{'oauth':['read','admin']}]", "[{'ghost':[]}]");

        TranslationResult<Definition> imported = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(document);

        // The requirement on the unknown scheme ghost is dropped with a warning at the operation;
        // the unknown scope admin is warned at document level.
        assertEquals(asList("UNKNOWN_REFERENCED_SECURITY_SCHEME #/~1p/get/security/ghost", "UNKNOWN_REFERENCED_SCOPE #/security/oauth"),
            Oas3Documents.warnings(imported));
        // With its only requirement dropped, the operation keeps none.
        assertTrue(operation(imported.getResult()).securedBy.isEmpty());
        TranslationResult<OpenAPI> exported = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(imported.getResult());
        // The export keeps the document requirement with just the known scope read.
        assertEquals(singletonList(new SecurityRequirement().addList("oauth", "read")), exported.getResult().getSecurity());
    }

    @Test
    void oauth1AndPassThroughSchemesAreDroppedOnExport() {
        // Built in code because the OAuth 1 and pass-through scheme types under test are taken
        // from the RWADEF4 side, not read from OAS3.
        Definition definition = Definition.newDefinition();
        SecurityScheme oauth1 = definition.contract.attachSecurityScheme(new SecurityScheme().name("o1").type(SchemeType.OAUTH1));
        SecurityScheme passThrough = definition.contract.attachSecurityScheme(new SecurityScheme().name("pt").type(SchemeType.PASS_THROUGH));
        SecurityScheme basic = definition.contract.attachSecurityScheme(new SecurityScheme().name("b").type(SchemeType.BASIC));
        // Document level: one requirement on o1, which the export drops, and one on b, which it
        // keeps.
        definition.contract.securedBy.addAll(asList(new SecuredBy().scheme(oauth1.getJsonReference()), new SecuredBy().scheme(basic.getJsonReference())));
        definition.contract.attachResource(new com.obletix.definitions.rwadef4.Resource().path("/items"))
            .attachOperation(new Operation().method(Method.GET)).securedBy.add(new SecuredBy().scheme(passThrough.getJsonReference()));

        TranslationResult<OpenAPI> exported = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(definition);

        // Only b is exported as a scheme.
        assertEquals(singletonList("b"), asList(exported.getResult().getComponents().getSecuritySchemes().keySet().toArray()));
        // The o1 requirement is gone, leaving b with no scopes.
        assertEquals(singletonList(new SecurityRequirement().addList("b")), exported.getResult().getSecurity());
        List<SecurityRequirement> operationSecurity = exported.getResult().getPaths().get("/items").getGet().getSecurity();
        // The operation's only requirement named pt, so it may come out as null or as empty maps;
        // either passes, and the message shows what came out.
        assertTrue(operationSecurity == null || operationSecurity.stream().allMatch(Map::isEmpty), String.valueOf(operationSecurity));
        // Each dropped scheme and each requirement that named one is warned; requirement paths end
        // with the index in their list.
        assertEquals(asList("UNSUPPORTED_SECURITY_SCHEME #/contract/securitySchemes/o1", "UNSUPPORTED_SECURITY_SCHEME #/contract/securitySchemes/pt",
                "IGNORED_SECURITY_REQUIREMENT #/Security requirements/0",
                "IGNORED_SECURITY_REQUIREMENT #/contract/resources/~1items/operations/get/Security requirements/0"),
            Oas3Documents.warnings(exported));
    }
}

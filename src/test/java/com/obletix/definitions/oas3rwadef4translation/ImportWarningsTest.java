/*
 * Each test imports a document holding elements the import cannot carry and compares the warnings
 * in the order they were produced. It then checks that the rest of the document still arrived.
 * Warning paths under a path item use the document's own path with "/" escaped, as in
 * "#/~1p~1{id}".
 */
package com.obletix.definitions.oas3rwadef4translation;

import com.obletix.definitions.rwadef4.BaseUrl;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.utils.Method;
import com.obletix.definitions.utils.validation.TranslationResult;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static com.obletix.definitions.oas3rwadef4translation.Oas3Documents.document;
import static com.obletix.definitions.oas3rwadef4translation.Oas3Documents.read;
import static com.obletix.definitions.oas3rwadef4translation.Oas3Documents.warnings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The elements of an OpenAPI document that the import cannot carry over: each is left out with a warning at its path.
 */
class ImportWarningsTest {

    @Test
    void unusableResponseElementsAreIgnored() {
        // Of the three responses, 600 is out of range and 2YY is not a code, so only 200 is kept.
        // Its links are dropped, and so is the null application/json entry. That entry is reported
        // as bodies/0 because it is the first content entry, which leaves text/plain as the one
        // body.
        TranslationResult<Definition> result = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(document(
            "{'/p':{'get':{'responses':{'600':{'description':'a'},'2YY':{'description':'b'},"
                + "'200':{'description':'ok','links':{'l':{'operationId':'o'}},"
                + "'content':{'application/json':null,'text/plain':{'schema':{'type':'string'}}}}}}}}", "{}"));

        assertEquals(Arrays.asList(
            "STATUS_CODE_OUT_OF_RANGE #/~1p/get/responses/600",
            "UNRECOGNISED_STATUS_CODE #/~1p/get/responses/2YY",
            "NULL_BODY_IGNORED #/~1p/get/responses/200/bodies/0",
            "UNSUPPORTED_LINKS_ELEMENT #/~1p/get/responses/200/links"), warnings(result));
        // The cast to Response holds because every response here is written inline, none as a
        // $ref.
        List<Response> responses = resource(result).operations.values().iterator().next().responses.values().stream()
            .map(Response.class::cast).collect(Collectors.toList());
        assertEquals(1, responses.size());
        assertEquals("200", responses.get(0).status);
        List<DataType<?>> bodies = responses.get(0).bodies.values().stream().collect(Collectors.toList());
        assertEquals(1, bodies.size());
        assertEquals(Collections.singletonList("text/plain"), bodies.get(0).mediaTypes);
    }

    @Test
    void unsupportedParametersAndOperationElementsAreIgnored() {
        // GET declares the path variable id as a string, plus a cookie c. POST redeclares id as an
        // integer and adds callbacks. TRACE is an unsupported method.
        TranslationResult<Definition> result = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(document(
            "{'/p/{id}':{"
                + "'get':{'parameters':[{'name':'id','in':'path','required':true,'schema':{'type':'string'}},"
                + "{'name':'c','in':'cookie','schema':{'type':'string'}}],'responses':{'200':{'description':'ok'}}},"
                + "'post':{'parameters':[{'name':'id','in':'path','required':true,'schema':{'type':'integer'}}],"
                + "'callbacks':{'cb':{}},'responses':{'200':{'description':'ok'}}},"
                + "'trace':{'responses':{'200':{'description':'ok'}}}}}", "{}"));

        assertEquals(Arrays.asList(
            "COOKIE_PARAMETER_IGNORED #/~1p~1{id}/get/cookies/c",
            "PATH_VARIABLE_AT_OPERATION_LEVEL_IGNORED #/~1p~1{id}/post/pathVariables/id",
            "UNSUPPORTED_CALLBACKS_ELEMENT #/~1p~1{id}/post/callbacks",
            "UNSUPPORTED_TRACE_HTTP_METHOD #/~1p~1{id}"), warnings(result));
        Resource resource = resource(result);
        List<Operation> operations = resource.operations.values().stream().collect(Collectors.toList());
        // Only GET and POST remain, in document order; no TRACE operation is created.
        assertEquals(Arrays.asList(Method.GET, Method.POST), operations.stream().map(o -> o.method).collect(Collectors.toList()));
        // With the cookie dropped and id held by the resource, GET has no query parameters or
        // headers left.
        assertTrue(operations.get(0).queryParameters.isEmpty() && operations.get(0).headers.isEmpty());
        // the path variable is the one of the first operation
        DataType<?> pathVariable = resource.pathVariables.values().iterator().next();
        assertEquals(1, resource.pathVariables.size());
        assertEquals("id", pathVariable.name);
        // The kept path variable is the string one from GET, not the integer one from POST.
        assertEquals("string", pathVariable.type);
    }

    @Test
    void unsupportedDocumentElementsAreIgnored() {
        // Uses read rather than document because this test needs info without a title, plus
        // servers and tags, which document() cannot set.
        TranslationResult<Definition> result = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(read(
            "{'openapi':'3.0.1','info':{'version':'1'},'servers':[{'url':'/v1'},{'url':'https://h.example/v1'}],"
                + "'tags':[{'name':'t'}],'paths':{}}"));

        // The first server, /v1, is relative and is reported as "Server 1". The missing title is
        // replaced by "Untitled".
        assertEquals(Arrays.asList(
            "MISSING_TITLE #/info",
            "RELATIVE_PATH_SERVER #/Server 1",
            "UNSUPPORTED_TAGS_ELEMENT #/tags"), warnings(result));
        assertEquals("Untitled", result.getResult().info.name);
        // Only the absolute server URL becomes a base URL.
        assertEquals(Collections.singletonList("https://h.example/v1"),
            result.getResult().contract.baseUrls.values().stream().map((BaseUrl baseUrl) -> baseUrl.url).collect(Collectors.toList()));
    }

    /**
     * Returns the first resource; each test here has a single path.
     */
    private static Resource resource(TranslationResult<Definition> result) {
        return result.getResult().contract.resources.values().iterator().next();
    }
}

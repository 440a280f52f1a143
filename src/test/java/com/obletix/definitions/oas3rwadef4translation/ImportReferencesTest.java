/*
 * Each test imports a small document built by Oas3Documents.document and checks what stands where
 * a $ref was. References that resolve become pointers such as "#/contract/types/<key>". References
 * that do not resolve are replaced by fallbacks or removed, each with a warning. The fallbacks are
 * an ObjectDataType for a schema or parameter, an Example without a value, and a Response without
 * bodies. The private helpers find a type by its name or take the first resource's first
 * operation.
 */
package com.obletix.definitions.oas3rwadef4translation;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.examples.ExampleOrReference;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseOrReference;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.types.OneofDataType;
import com.obletix.definitions.utils.validation.TranslationResult;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import static com.obletix.definitions.oas3rwadef4translation.Oas3Documents.codes;
import static com.obletix.definitions.oas3rwadef4translation.Oas3Documents.document;
import static com.obletix.definitions.oas3rwadef4translation.Oas3Documents.warnings;
import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * How the import resolves the references of an OpenAPI document, and what it puts in place of those that lead nowhere
 * (broken: no such component, or not a component reference) or whose name cannot be read (malformed: a component
 * reference whose last fragment holds an invalid escape, "~" followed by neither 0 nor 1).
 */
class ImportReferencesTest {

    /**
     * Pointer to the single GET on /p, with "/" escaped as "~1". The warning paths of this
     * operation's elements start with it.
     */
    private static final String OPERATION = "#/contract/resources/~1p/operations/get";

    @Test
    void brokenReferencesAreReplacedByFallbacks() {
        // There are four broken references: examples/Nope, responses/Nope, schemas/Nope, and
        // schemas/a/b, which has one segment too many to name a component.
        TranslationResult<Definition> result = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(document(
            "{'/p':{'get':{'parameters':[{'name':'x','in':'query','schema':{'type':'string'},"
                + "'examples':{'e':{'$ref':'#/components/examples/Nope'}}}],"
                + "'responses':{'200':{'$ref':'#/components/responses/Nope'}}}}}",
            "{'schemas':{'A':{'type':'object','properties':{'b':{'$ref':'#/components/schemas/Nope'},"
                + "'c':{'$ref':'#/components/schemas/a/b'}}}}}"));

        // sorted() puts the actual warnings in the natural order the expected list already has, so
        // the check does not depend on which element the import visits first.
        assertEquals(Arrays.asList(
            "BROKEN_DATA_TYPE_REFERENCE_WITH_FALLBACK #/contract/types/A/properties/b",
            "BROKEN_DATA_TYPE_REFERENCE_WITH_FALLBACK #/contract/types/A/properties/c",
            "BROKEN_EXAMPLE_REFERENCE_WITH_FALLBACK " + OPERATION + "/queryParameters/x/examples/e",
            "BROKEN_RESPONSE_REFERENCE_WITH_FALLBACK " + OPERATION + "/responses/200"), sorted(warnings(result)));
        // The fallbacks keep the local names: properties b and c, example e and response 200.
        assertFallbackProperties(result.getResult(), "b", "c");
        assertFallbackExample(operation(result.getResult()).queryParameters.values().iterator().next(), "e");
        assertFallbackResponse(operation(result.getResult()), "200");
    }

    @Test
    void malformedReferencesAreReplacedByFallbacks() {
        // Each reference ends in "Bad~Name", where "~" is followed by "N", a JSON pointer escape
        // that is neither ~0 nor ~1. These give MALFORMED warnings rather than BROKEN ones.
        TranslationResult<Definition> result = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(document(
            "{'/p':{'get':{'parameters':[{'name':'x','in':'query','schema':{'type':'string'},"
                + "'examples':{'e':{'$ref':'#/components/examples/Bad~Name'}}}],"
                + "'responses':{'200':{'$ref':'#/components/responses/Bad~Name'}}}}}",
            "{'schemas':{'A':{'type':'object','properties':{'m':{'$ref':'#/components/schemas/Bad~Name'}}}}}"));

        assertEquals(Arrays.asList(
            "MALFORMED_DATA_TYPE_REFERENCE_WITH_FALLBACK #/contract/types/A/properties/m",
            "MALFORMED_EXAMPLE_REFERENCE_WITH_FALLBACK " + OPERATION + "/queryParameters/x/examples/e",
            "MALFORMED_RESPONSE_REFERENCE_WITH_FALLBACK " + OPERATION + "/responses/200"), sorted(warnings(result)));
        assertFallbackProperties(result.getResult(), "m");
        assertFallbackExample(operation(result.getResult()).queryParameters.values().iterator().next(), "e");
        assertFallbackResponse(operation(result.getResult()), "200");
    }

    @Test
    void parameterReferencesThatCannotBeResolvedBecomeObjectParameters() {
        // the parameters as the reader leaves them: inlined, with the reference in x-original-ref; the fallback takes the
        // name of the component referenced, none when the name cannot be read
        TranslationResult<Definition> result = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(document(
            "{'/p':{'get':{'parameters':["
                + "{'name':'q','in':'query','x-original-ref':'#/components/parameters/Nope'},"
                + "{'name':'r','in':'query','x-original-ref':'#/components/parameters/Bad~Name'}],"
                + "'responses':{'200':{'description':'ok'}}}}}", "{}"));

        // Query parameters are keyed by UUID, so the expected warning paths are built from the
        // keys rather than written out.
        Map<UUID, DataType<?>> parameters = operation(result.getResult()).queryParameters;
        // The second check pairs each parameter key with one warning path. The last check sorts
        // nulls first: the malformed reference yields a parameter with no name, while the broken
        // one takes the name Nope.
        assertAll(
            () -> assertEquals(Arrays.asList("BROKEN_DATA_TYPE_REFERENCE_WITH_FALLBACK", "MALFORMED_DATA_TYPE_REFERENCE_WITH_FALLBACK"),
                sorted(codes(result))),
            () -> assertEquals(sorted(parameters.keySet().stream().map(key -> OPERATION + "/queryParameters/" + key).collect(Collectors.toList())),
                sorted(result.getMessages().stream().map(m -> m.getPath().toString()).collect(Collectors.toList()))),
            () -> assertTrue(parameters.values().stream().allMatch(ObjectDataType.class::isInstance)),
            () -> assertEquals(Arrays.asList(null, "Nope"), sorted(parameters.values().stream().map(p -> p.name).collect(Collectors.toList()))));
    }

    @Test
    void parameterAndPathItemReferencesAreInlinedByTheReader() {
        // The reader resolves both kinds of reference before conversion. limit is inlined, the
        // missing Nope is dropped, and /q gets a copy of the GET of /p. These warning paths carry
        // no #/contract prefix.
        TranslationResult<Definition> result = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(document(
            "{'/p':{'get':{'parameters':[{'$ref':'#/components/parameters/limit'},{'$ref':'#/components/parameters/Nope'}],"
                + "'responses':{'200':{'description':'ok'}}}},'/q':{'$ref':'#/paths/~1p'}}",
            "{'parameters':{'limit':{'name':'limit','in':'query','schema':{'type':'integer'}}}}"));

        List<String> warnings = warnings(result);
        Collection<DataType<?>> parameters = operation(result.getResult()).queryParameters.values();
        // The first key is taken as the key of limit, which is the only parameter component in the
        // document.
        UUID component = result.getResult().components.queryParameters.keySet().iterator().next();
        // The operation keeps one parameter, which points at the limit component. Each of the two
        // resources has one operation. The re-export writes the parameter as a $ref to
        // components/parameters/limit again, so the component name survives the round trip.
        assertAll(
            () -> assertTrue(warnings.contains("BROKEN_PARAMETER_REFERENCE_REMOVED #/~1p/get/parameters"), warnings::toString),
            () -> assertTrue(warnings.contains("PATH_ITEM_REFERENCE_INLINED #/~1q"), warnings::toString),
            () -> assertEquals(Collections.singletonList("#/components/queryParameters/" + component),
                parameters.stream().map(p -> p.type).collect(Collectors.toList())),
            () -> assertEquals(Arrays.asList(1, 1), result.getResult().contract.resources.values().stream()
                .map(resource -> resource.operations.size()).collect(Collectors.toList())),
            () -> assertTrue(Oas3Documents.json(Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(result.getResult()).getResult())
                .contains("\"parameters\":[{\"$ref\":\"#/components/parameters/limit\"}]")));
    }

    @Test
    void brokenHeaderReferenceFallbackKeepsTheComponentName() {
        // X-Trace references a missing header component. The fallback takes the component name
        // "missing" rather than the map key X-Trace, and the re-export writes the header under
        // that name.
        TranslationResult<Definition> result = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(document(
            "{'/p':{'get':{'responses':{'200':{'description':'ok','headers':{'X-Trace':{'$ref':'#/components/headers/missing'}}}}}}}",
            "{}"));

        Response response = (Response) operation(result.getResult()).responses.values().iterator().next();
        DataType<?> header = response.headers.values().iterator().next();
        assertEquals("missing", header.name);
        assertTrue(Oas3Documents.json(Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(result.getResult()).getResult())
            .contains("\"headers\":{\"missing\":{"));
    }

    @Test
    void brokenReferenceInOneOfIsRemoved() {
        // O lists a valid reference to C and a broken one to Nope. The broken entry is dropped
        // with one warning at the oneOf path, and only the JSON reference of C remains.
        TranslationResult<Definition> result = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(document("{}",
            "{'schemas':{'C':{'type':'string'},"
                + "'O':{'oneOf':[{'$ref':'#/components/schemas/C'},{'$ref':'#/components/schemas/Nope'}]}}}"));

        OneofDataType oneOf = (OneofDataType) type(result.getResult(), "O");
        assertEquals(Collections.singletonList("BROKEN_DATA_TYPE_REFERENCE_IN_COMPOSITE_TYPE_REMOVED #/contract/types/O/oneOf"),
            warnings(result));
        assertEquals(Collections.singletonList(type(result.getResult(), "C").getJsonReference()), oneOf.oneOf);
    }

    @Test
    void validSchemaReferencePointsToTheImportedType() {
        // The property c should point at "#/contract/types/<key>", where the key is the one under
        // which the imported C is stored.
        TranslationResult<Definition> result = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(document("{}",
            "{'schemas':{'C':{'type':'string'},'A':{'type':'object','properties':{'c':{'$ref':'#/components/schemas/C'}}}}}"));

        DataType<?> property = ((ObjectDataType) type(result.getResult(), "A")).properties.values().iterator().next();
        assertEquals(Collections.emptyList(), warnings(result));
        assertEquals("c", property.name);
        assertEquals("#/contract/types/" + result.getResult().contract.types.entrySet().stream()
            .filter(entry -> "C".equals(entry.getValue().name)).findFirst().get().getKey(), property.type);
    }

    @Test
    void requestBodyReferenceIsInlinedIntoTheOperation() {
        // The post body references an existing request body and is inlined with a warning. The put
        // body references a missing one and leaves put with no body. get(0) and get(1) expect post
        // to come before put in the operation map.
        TranslationResult<Definition> result = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(document(
            "{'/p':{'post':{'requestBody':{'$ref':'#/components/requestBodies/B'},'responses':{'200':{'description':'ok'}}},"
                + "'put':{'requestBody':{'$ref':'#/components/requestBodies/Nope'},'responses':{'200':{'description':'ok'}}}}}",
            "{'requestBodies':{'B':{'content':{'application/json':{'schema':{'type':'string'}}}}}}"));

        List<String> warnings = warnings(result);
        assertTrue(warnings.contains("REQUEST_BODY_REFERENCE_INLINED #/~1p/post/bodies"), warnings::toString);
        assertTrue(warnings.contains("INVALID_REQUEST_BODY_REFERENCE #/~1p/put/bodies"), warnings::toString);
        List<Operation> operations = result.getResult().contract.resources.values().iterator().next().operations.values()
            .stream().collect(Collectors.toList());
        DataType<?> body = operations.get(0).bodies.values().iterator().next();
        // The inlined body takes its type, string, from the schema and its only media type from
        // the content key.
        assertEquals("string", body.type);
        assertEquals(Collections.singletonList("application/json"), body.mediaTypes);
        assertTrue(operations.get(1).bodies.isEmpty());
    }

    /**
     * Every property of A must be a fallback ObjectDataType, and their names must match the given
     * ones in the map's iteration order.
     */
    private static void assertFallbackProperties(Definition definition, String... names) {
        Collection<DataType<?>> properties = ((ObjectDataType) type(definition, "A")).properties.values();
        assertTrue(properties.stream().allMatch(ObjectDataType.class::isInstance));
        assertEquals(Arrays.asList(names), properties.stream().map(p -> p.name).collect(Collectors.toList()));
    }

    /**
     * Only the parameter's first example is checked. A fallback example keeps its name and has a
     * null value.
     */
    private static void assertFallbackExample(DataType<?> parameter, String name) {
        ExampleOrReference example = parameter.examples.values().iterator().next();
        assertTrue(example instanceof Example);
        assertEquals(name, ((Example) example).name);
        assertNull(((Example) example).value);
    }

    /**
     * A fallback response keeps its status code and has no bodies.
     */
    private static void assertFallbackResponse(Operation operation, String status) {
        ResponseOrReference response = operation.responses.values().iterator().next();
        assertTrue(response instanceof Response);
        assertEquals(status, ((Response) response).status);
        assertTrue(((Response) response).bodies.isEmpty());
    }

    /**
     * Finds a contract type by its name, not by its UUID key. Calling name.equals works even when
     * a type's name is null. get() throws NoSuchElementException when no type has that name.
     */
    private static DataType<?> type(Definition definition, String name) {
        return definition.contract.types.values().stream().filter(type -> name.equals(type.name)).findFirst().get();
    }

    private static Operation operation(Definition definition) {
        return definition.contract.resources.values().iterator().next().operations.values().iterator().next();
    }

    /**
     * Nulls sort first, so lists holding null names, such as fallback parameters without a name,
     * sort without a NullPointerException.
     */
    private static List<String> sorted(List<String> values) {
        return values.stream().sorted(Comparator.nullsFirst(Comparator.naturalOrder())).collect(Collectors.toList());
    }
}

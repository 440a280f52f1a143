/*
 * Both tests give parameter components of different locations (query, header, path variable) the
 * same name and export them. On export they all share components.parameters. The query component
 * keeps the plain key, and each other one gets a numeric suffix and one DUPLICATED_NAME warning.
 * The parameter name and location stay as they were, and the operation's $refs are rewritten to
 * the new keys.
 */
package com.obletix.definitions.oas3rwadef4translation;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.types.*;
import com.obletix.definitions.rwadef4.utils.Method;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.parameters.Parameter;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Export: parameter components of different locations that share a name are renamed, and references follow.
 */
class ParameterRenamingTest {

    /**
     * Attaches a GET operation on /items to the definition and returns it, so a test can add
     * parameters that reference components.
     */
    private static Operation operation(Definition definition) {
        Resource resource = definition.contract.attachResource(new Resource().path("/items"));
        return resource.attachOperation(new Operation().method(Method.GET));
    }

    /**
     * Lists the $ref of each GET /items parameter in order, showing which component key each
     * reference now names.
     */
    private static List<String> operationRefs(TranslationResult<OpenAPI> result) {
        return result.getResult().getPaths().get("/items").getGet().getParameters().stream()
            .map(Parameter::get$ref).collect(Collectors.toList());
    }

    @Test
    void parameterComponentsSharingANameAreRenamedAndReferencesFollow() {
        Definition definition = Definition.newDefinition();
        definition.components.queryParameters.attachChild(new StringDataType().name("id").componentName("id"));
        DataType<?> header = definition.components.headers.attachChild(new StringDataType().name("id").componentName("id"));
        DataType<?> path = definition.components.pathVariables.attachChild(new StringDataType().name("id").componentName("id"));
        Operation operation = operation(definition);
        // The operation references only the header and path components, so the expected $refs show
        // the renamed keys.
        operation.queryParameters.attachChild(new ReferenceDataType().type(header.getJsonReference()));
        operation.queryParameters.attachChild(new ReferenceDataType().type(path.getJsonReference()));

        TranslationResult<OpenAPI> result = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(definition);

        Map<String, Parameter> parameters = result.getResult().getComponents().getParameters();
        // The keys are sorted to avoid depending on map order. By key, id is the query component,
        // id1 the header and id2 the path variable.
        assertEquals(asList("id", "id1", "id2"), parameters.keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals(asList("query", "header", "path"), asList(parameters.get("id").getIn(), parameters.get("id1").getIn(), parameters.get("id2").getIn()));
        // Only the component key changes; both renamed parameters are still named id.
        assertEquals(asList("id", "id"), asList(parameters.get("id1").getName(), parameters.get("id2").getName()));
        assertEquals(asList("#/components/parameters/id1", "#/components/parameters/id2"), operationRefs(result));
        assertEquals(asList("DUPLICATED_NAME #/components/headers/id", "DUPLICATED_NAME #/components/pathVariables/id"),
            Oas3Documents.warnings(result));
    }

    @Test
    void renamedComponentTakesTheLowestFreeNumber() {
        Definition definition = Definition.newDefinition();
        definition.components.queryParameters.attachChild(new StringDataType().name("id").componentName("id"));
        // A query component already holds the key "id1", so the header named id cannot take suffix
        // 1 and gets id2, the lowest free number.
        definition.components.queryParameters.attachChild(new StringDataType().name("id1").componentName("id1"));
        DataType<?> header = definition.components.headers.attachChild(new StringDataType().name("id").componentName("id"));
        operation(definition).queryParameters.attachChild(new ReferenceDataType().type(header.getJsonReference()));

        TranslationResult<OpenAPI> result = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(definition);

        Map<String, Parameter> parameters = result.getResult().getComponents().getParameters();
        // The query component id1 keeps its own key, and the renamed header sits under id2.
        assertEquals(asList("query", "header"), asList(parameters.get("id1").getIn(), parameters.get("id2").getIn()));
        assertEquals(singletonList("#/components/parameters/id2"), operationRefs(result));
        // id1 is a distinct name and clashes with nothing, so the header is the only component
        // renamed and reported.
        assertEquals(singletonList("DUPLICATED_NAME #/components/headers/id"), Oas3Documents.warnings(result));
    }
}

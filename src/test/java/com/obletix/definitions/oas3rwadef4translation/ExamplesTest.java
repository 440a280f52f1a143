/*
 * The tests run in both directions. The import test feeds a single-quoted OpenAPI document through
 * Oas3ToRwadef4Converter and takes the lone query parameter from it. The export tests build a
 * Definition in code with definition(), convert it with Rwadef4ToOas3Converter and read the
 * OpenAPI model back. Each test compares the warnings, rendered as "CODE path", to an exact list,
 * so an extra or reordered warning fails it.
 */
package com.obletix.definitions.oas3rwadef4translation;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.examples.ExampleOrReference;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.StringDataType;
import com.obletix.definitions.rwadef4.utils.Method;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.parameters.Parameter;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;

import static com.obletix.definitions.oas3rwadef4translation.Oas3Documents.document;
import static com.obletix.definitions.oas3rwadef4translation.Oas3Documents.warnings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Examples: component examples referenced on import are inlined; on export an OAS3 schema or parameter holds one
 * example, and component examples go to components.examples.
 */
class ExamplesTest {

    @Test
    void componentExampleReferencedFromAParameterIsInlinedOnImport() {
        // The example e of parameter q is only a $ref to components.examples.E, whose value is v1.
        // The converted parameter is expected to hold a full Example under the local name e, not
        // under the component name E.
        TranslationResult<Definition> result = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(document(
            "{'/p':{'get':{'parameters':[{'name':'q','in':'query','schema':{'type':'string'},"
                + "'examples':{'e':{'$ref':'#/components/examples/E'}}}],'responses':{'200':{'description':'ok'}}}}}",
            "{'examples':{'E':{'value':'v1'}}}"));

        // Taking the first value of each map is enough here because the document has one path, one
        // operation and one parameter.
        DataType<?> parameter = result.getResult().contract.resources.values().iterator().next()
            .operations.values().iterator().next().queryParameters.values().iterator().next();
        assertEquals(Collections.emptyList(), warnings(result));
        assertEquals(1, parameter.examples.size());
        ExampleOrReference example = parameter.examples.values().iterator().next();
        // The message names the class actually found, so a failure shows what the example became
        // instead of an Example.
        assertTrue(example instanceof Example, () -> "not inlined: " + example.getClass().getSimpleName());
        assertEquals("e", ((Example) example).name);
        assertEquals("v1", ((Example) example).value);
    }

    @Test
    void onlyTheFirstOfSeveralExamplesIsExported() {
        // The type S and the parameter q each get two examples. On export each keeps the first
        // attached one (one and qx) and gets its own MULTIPLE_EXAMPLES warning, with the type's
        // warning listed before the parameter's.
        Definition definition = definition();
        DataType<?> type = definition.contract.types.attachChild(new StringDataType().name("S"));
        type.attachExample(new Example().name("a").value("one"));
        type.attachExample(new Example().name("b").value("two"));
        DataType<?> parameter = operation(definition).queryParameters.attachChild(new StringDataType().name("q"));
        parameter.attachExample(new Example().name("x").value("qx"));
        parameter.attachExample(new Example().name("y").value("qy"));

        TranslationResult<OpenAPI> result = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(definition);

        // "/p" appears as "~1p" because "/" is escaped as "~1" in a JSON pointer segment.
        assertEquals(Arrays.asList(
            "MULTIPLE_EXAMPLES #/contract/types/S",
            "MULTIPLE_EXAMPLES #/contract/resources/~1p/operations/get/queryParameters/q"), warnings(result));
        assertEquals("one", result.getResult().getComponents().getSchemas().get("S").getExample());
        Parameter oasParameter = result.getResult().getPaths().get("/p").getGet().getParameters().get(0);
        assertEquals("qx", oasParameter.getExample());
        // The example sits on the Parameter itself, and its schema is expected to carry none.
        assertNull(oasParameter.getSchema().getExample());
    }

    @Test
    void componentExamplesAreExportedUnderTheirComponentName() {
        Definition definition = definition();
        // This example has a componentName but no name. It must come out keyed by Comp as the only
        // entry of components.examples.
        definition.components.attachExample(new Example().componentName("Comp").description("d").value("cv"));

        TranslationResult<OpenAPI> result = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(definition);

        io.swagger.v3.oas.models.examples.Example example = result.getResult().getComponents().getExamples().get("Comp");
        assertEquals(Collections.emptyList(), warnings(result));
        assertEquals(Collections.singleton("Comp"), result.getResult().getComponents().getExamples().keySet());
        assertEquals("cv", example.getValue());
        assertEquals("d", example.getDescription());
    }

    /**
     * Builds the smallest model the export tests share: a name and version in info, and one
     * resource /p whose GET answers 200 "ok".
     */
    private static Definition definition() {
        Definition definition = Definition.newDefinition();
        definition.info.name("T").version("1");
        Resource resource = definition.contract.attachResource(new Resource().path("/p"));
        resource.attachOperation(new Operation().method(Method.GET)).attachResponse(new Response().status("200").description("ok"));
        return definition;
    }

    /**
     * Assumes the single resource and single operation that definition() builds.
     */
    private static Operation operation(Definition definition) {
        return definition.contract.resources.values().iterator().next().operations.values().iterator().next();
    }
}

/*
 * Each test builds a Definition in code with one element that OAS3 cannot take as it is, and
 * exports it with Rwadef4ToOas3Converter. It then checks what landed in the OpenAPI model and that
 * the only warning names that element by code and path.
 */
package com.obletix.definitions.oas3rwadef4translation;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.types.*;
import com.obletix.definitions.rwadef4.utils.Method;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.RequestBody;

import org.junit.jupiter.api.Test;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Export of models built in code with parts that OAS3 cannot hold as they are.
 */
class ExportWarningsTest {

    @Test
    void termsOfServiceThatAreNotAnHttpUrlAreNotExported() {
        Definition definition = Definition.newDefinition();
        // The terms of service are free text, not an http URL. The export is expected to leave
        // termsOfService null and report the problem at #/info.
        definition.info.name("Api").version("1").termsOfService("Use it kindly");

        TranslationResult<OpenAPI> result = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(definition);

        assertNull(result.getResult().getInfo().getTermsOfService());
        assertEquals(singletonList("TOS_MIGRATED #/info"), Oas3Documents.warnings(result));
    }

    @Test
    void onlyTheFirstBodyDescriptionDescribesTheRequestBody() {
        Definition definition = Definition.newDefinition();
        Resource resource = definition.contract.attachResource(new Resource().path("/items"));
        Operation operation = resource.attachOperation(new Operation().method(Method.POST));
        // The two bodies differ in type, media type and description. They become one requestBody
        // whose content keeps text/plain and then application/json in the order they were
        // attached. Its single description comes from the first body only.
        operation.bodies.attachChild(new StringDataType().description("As text").addMediaType("text/plain"));
        operation.bodies.attachChild(new IntegerDataType().description("As number").addMediaType("application/json"));

        TranslationResult<OpenAPI> result = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(definition);

        RequestBody requestBody = result.getResult().getPaths().get("/items").getPost().getRequestBody();
        assertEquals("As text", requestBody.getDescription());
        assertEquals(asList("text/plain", "application/json"), asList(requestBody.getContent().keySet().toArray()));
        // The warning points at the bodies collection rather than at either body, with "/items"
        // escaped as "~1items".
        assertEquals(singletonList("UNSUPPORTED_DESCRIPTION_ON_MULTIPLE_BODIES #/contract/resources/~1items/operations/post/bodies"),
            Oas3Documents.warnings(result));
    }

    @Test
    void unparsableDateDefaultIsDropped() {
        Definition definition = Definition.newDefinition();
        // "yesterday" is not a parseable date. The schema still gets the date format, but the
        // default is left out and the warning path ends in /Default.
        definition.contract.types.attachChild(new DateDataType().defaultValue("yesterday").name("Day"));

        TranslationResult<OpenAPI> result = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(definition);

        Schema<?> day = result.getResult().getComponents().getSchemas().get("Day");
        assertEquals("date", day.getFormat());
        assertNull(day.getDefault());
        assertEquals(singletonList("DATE_DESERIALIZATION_FAILURE #/contract/types/Day/Default"), Oas3Documents.warnings(result));
    }
}

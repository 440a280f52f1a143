/*
 * Checks the OAS3 and rwadef4 converters by asserting on the converted models field by field. The
 * import and export tests share PET_STORE, and the export test feeds the import's output to the
 * export, so it relies on the import too. The last test builds a definition by hand, exports it
 * with x-talend extensions, reads the exported JSON back through the import and then exports that
 * result without extensions. Most assertions go through single, which requires exactly one
 * element.
 */
package com.obletix.definitions.oas3rwadef4translation;

import com.obletix.definitions.rwadef4.BaseUrl;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Operation;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.Section;
import com.obletix.definitions.rwadef4.Text;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseReference;
import com.obletix.definitions.rwadef4.security.SchemeType;
import com.obletix.definitions.rwadef4.security.SecurityScheme;
import com.obletix.definitions.rwadef4.types.ArrayDataType;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.IntegerDataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.types.StringDataType;
import com.obletix.definitions.rwadef4.utils.Method;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.media.ArraySchema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.security.SecurityRequirement;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One test per job: import, export, export of the published base URLs only, export with the x-talend extensions.
 */
class ConversionJobsTest {

    /**
     * Each component map, the server, the path and its operation hold one entry, so single can
     * pick them; the limit parameter is declared only under components and used by no operation,
     * so its conversion is checked on its own.
     */
    private static final String PET_STORE = "{'openapi':'3.0.1',"
        + "'info':{'title':'Pet store','version':'1.0','description':'Pets'},"
        + "'servers':[{'url':'https://api.example.com/v1','description':'Production'}],"
        + "'security':[{'key':[]}],"
        + "'paths':{'/pets/{petId}':{'get':{'summary':'Find a pet','parameters':["
        + "  {'name':'petId','in':'path','required':true,'schema':{'type':'integer'}},"
        + "  {'name':'fields','in':'query','schema':{'type':'string'}},"
        + "  {'name':'X-Trace','in':'header','schema':{'type':'string'}}],"
        + " 'requestBody':{'content':{'application/json':{'schema':{'$ref':'#/components/schemas/Pet'}}}},"
        + " 'responses':{'200':{'description':'The pet','content':{'application/json':{'schema':{'type':'array','items':{'$ref':'#/components/schemas/Pet'}}}}},"
        + "  '404':{'$ref':'#/components/responses/NotFound'}}}}},"
        + "'components':{"
        + " 'schemas':{'Pet':{'type':'object','required':['id'],'properties':{'id':{'type':'integer'},'name':{'type':'string'}}}},"
        + " 'parameters':{'limit':{'name':'limit','in':'query','schema':{'type':'integer'}}},"
        + " 'responses':{'NotFound':{'description':'Not found'}},"
        + " 'securitySchemes':{'key':{'type':'apiKey','in':'header','name':'X-Key'}}}}";

    @Test
    void importConvertsTheWholeDocument() {
        TranslationResult<Definition> result = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(Oas3Documents.read(PET_STORE));
        Definition definition = result.getResult();

        assertEquals(Collections.emptyList(), Oas3Documents.warnings(result));
        assertEquals("Pet store", definition.info.name);
        assertEquals("1.0", definition.info.version);
        assertEquals("https://api.example.com/v1", single(definition.contract.baseUrls.values()).url);

        DataType<?> pet = single(definition.contract.types.values());
        assertEquals("Pet", pet.name);
        // Property order follows the document, id then name, so the properties map keeps insertion
        // order.
        assertEquals(asList("id", "name"), ((ObjectDataType) pet).properties.values().stream().map(DataType::getName).collect(Collectors.toList()));
        // Only the prefix of the type's reference is fixed here; the body and array items below
        // are compared with pet.getJsonReference() instead of a literal.
        assertTrue(pet.getJsonReference().startsWith("#/contract/types/"));

        Resource resource = single(definition.contract.resources.values());
        assertEquals("/pets/{petId}", resource.path);
        // The path parameter petId becomes a required integer path variable on the resource, while
        // the query and header parameters land on the operation.
        assertInstanceOf(IntegerDataType.class, single(resource.pathVariables.values()));
        assertTrue(single(resource.pathVariables.values()).isRequired());
        Operation operation = single(resource.operations.values());
        assertEquals(Method.GET, operation.method);
        assertEquals("fields", single(operation.queryParameters.values()).name);
        assertEquals("X-Trace", single(operation.headers.values()).name);
        DataType<?> body = single(operation.bodies.values());
        // The $ref to #/components/schemas/Pet in the request body becomes the rwadef4 reference
        // of the Pet type, and the content key becomes the body's media type list.
        assertEquals(pet.getJsonReference(), body.type);
        assertEquals(asList("application/json"), body.mediaTypes);

        // Responses are read by position: index 0 is the inline 200 response, index 1 the 404,
        // which stays a ResponseReference because the document gives it as a $ref.
        List<Object> responses = asList(operation.responses.values().toArray());
        Response ok = (Response) responses.get(0);
        assertEquals("200", ok.status);
        ArrayDataType pets = (ArrayDataType) single(ok.bodies.values());
        assertEquals(pet.getJsonReference(), pets.items.type);
        Response notFound = single(definition.components.responses.values());
        assertEquals("NotFound", notFound.componentName);
        // The 404 reference points at the JSON reference of the NotFound component, not at its
        // OAS3 path.
        assertEquals(notFound.getJsonReference(), ((ResponseReference) responses.get(1)).reference);

        // limit appears in the components even though no operation uses it.
        assertEquals("limit", single(definition.components.queryParameters.values()).componentName);
        SecurityScheme key = single(definition.contract.securitySchemes.values());
        // An apiKey scheme in a header converts to a CUSTOM scheme described by the header it
        // names, X-Key, and the top-level security entry becomes a securedBy entry pointing at
        // that scheme.
        assertEquals(SchemeType.CUSTOM, key.type);
        assertEquals("X-Key", single(key.describedBy.headers.values()).name);
        assertEquals(key.getJsonReference(), single(definition.contract.securedBy).scheme);
    }

    @Test
    void exportGivesBackTheDocument() {
        // The export starts from the import's output, so a change in either converter can make
        // this test fail.
        Definition definition = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(Oas3Documents.read(PET_STORE)).getResult();

        TranslationResult<OpenAPI> result = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(definition);
        OpenAPI openApi = result.getResult();

        assertEquals(Collections.emptyList(), Oas3Documents.warnings(result));
        assertEquals("Pet store", openApi.getInfo().getTitle());
        assertEquals("https://api.example.com/v1", single(openApi.getServers()).getUrl());
        PathItem path = openApi.getPaths().get("/pets/{petId}");
        // petId is expected on the path item, shared by all its operations, while fields and
        // X-Trace stay on GET in document order.
        assertEquals("petId", single(path.getParameters()).getName());
        io.swagger.v3.oas.models.Operation get = path.getGet();
        assertEquals(asList("fields query", "X-Trace header"),
            get.getParameters().stream().map(parameter -> parameter.getName() + " " + parameter.getIn()).collect(Collectors.toList()));
        // rwadef4 type references are turned back into #/components/schemas/ references.
        assertEquals("#/components/schemas/Pet", get.getRequestBody().getContent().get("application/json").getSchema().get$ref());
        assertEquals("#/components/schemas/Pet",
            ((ArraySchema) get.getResponses().get("200").getContent().get("application/json").getSchema()).getItems().get$ref());
        assertEquals("#/components/responses/NotFound", get.getResponses().get("404").get$ref());

        assertEquals(asList("id", "name"), asList(openApi.getComponents().getSchemas().get("Pet").getProperties().keySet().toArray()));
        assertEquals(asList("id"), openApi.getComponents().getSchemas().get("Pet").getRequired());
        Parameter limit = openApi.getComponents().getParameters().get("limit");
        assertEquals("query", limit.getIn());
        assertEquals("integer", limit.getSchema().getType());
        assertEquals("Not found", openApi.getComponents().getResponses().get("NotFound").getDescription());
        io.swagger.v3.oas.models.security.SecurityScheme key = openApi.getComponents().getSecuritySchemes().get("key");
        assertEquals("X-Key", key.getName());
        assertEquals(io.swagger.v3.oas.models.security.SecurityScheme.In.HEADER, key.getIn());
        // The security requirement is compared by value: one entry named key with an empty scope
        // list.
        assertEquals(asList(new SecurityRequirement().addList("key")), openApi.getSecurity());
    }

    @Test
    void exportOfPublishedBaseUrlsLeavesTheOthersOut() {
        // The two base URLs, attached published first, differ only in isPublished.
        Definition definition = Definition.newDefinition();
        definition.contract.attachBaseUrl(new BaseUrl().url("https://public.example.com").isPublished(true));
        definition.contract.attachBaseUrl(new BaseUrl().url("https://internal.example.com").isPublished(false));

        // With true the export keeps only published base URLs; with false it keeps both in the
        // order they were attached.
        List<String> published = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(definition, true).getResult()
            .getServers().stream().map(server -> server.getUrl()).collect(Collectors.toList());
        List<String> all = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(definition, false).getResult()
            .getServers().stream().map(server -> server.getUrl()).collect(Collectors.toList());

        assertEquals(asList("https://public.example.com"), published);
        assertEquals(asList("https://public.example.com", "https://internal.example.com"), all);
    }

    @Test
    @SuppressWarnings("unchecked")
    void exportWithTalendExtensionsIsReadBackByTheImport() {
        // Builds one section holding a type, a resource with a GET and a text, plus an unpublished
        // base URL.
        Definition definition = Definition.newDefinition();
        definition.info.name("Shop");
        Section section = definition.contract.attachSection(new Section().name("Pets"));
        section.description = "All about pets";
        DataType<?> pet = definition.contract.types.attachChild(new ObjectDataType().name("Pet"));
        Resource resource = definition.contract.attachResource(new Resource().path("/pets"));
        resource.attachOperation(new Operation().method(Method.GET));
        Text text = definition.contract.attachText(new Text());
        text.title = "Intro";
        text.content = "Welcome";
        // Each element must both point to the section by JSON reference and be listed in its
        // elementOrder; the loop does both for the three elements, so elementOrder ends with three
        // entries.
        for (com.obletix.definitions.rwadef4.technical.SectionElement element : asList(pet, resource, text)) {
            element.setSection(section.getJsonReference());
            section.elementOrder.add(element.getJsonReference());
        }
        definition.contract.attachBaseUrl(new BaseUrl().url("https://internal.example.com").isPublished(false));

        OpenAPI exported = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3WithTalendExtensions(definition).getResult();

        // In the export the x-talend root holds sections keyed by section name, and each element
        // refers to its section by that name, Pets, rather than by JSON reference.
        Map<String, Object> root = (Map<String, Object>) exported.getExtensions().get("x-talend");
        assertEquals("All about pets", ((Map<String, Map<String, String>>) root.get("sections")).get("Pets").get("description"));
        Map<String, String> exportedText = single(((Map<Object, Map<String, String>>) root.get("texts")).values());
        assertEquals("Intro", exportedText.get("title"));
        assertEquals("Pets", exportedText.get("section"));
        assertEquals("Pets", ((Map<String, Object>) exported.getComponents().getSchemas().get("Pet").getExtensions().get("x-talend")).get("section"));
        assertEquals("Pets", ((Map<String, Object>) exported.getPaths().get("/pets").getExtensions().get("x-talend")).get("section"));
        // The isPublished flag travels in the server's own x-talend extension, since OAS3 server
        // objects have no such field.
        assertEquals(false, ((Map<String, Object>) single(exported.getServers()).getExtensions().get("x-talend")).get("isPublished"));

        // The exported model is written to JSON and read again, so the extensions are checked as
        // serialized text and not only as objects.
        Definition imported = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(Oas3Documents.read(Oas3Documents.json(exported))).getResult();

        Section importedSection = single(imported.contract.sections.values());
        assertEquals("Pets", importedSection.name);
        assertEquals("All about pets", importedSection.description);
        Text importedText = single(imported.contract.texts.values());
        assertEquals("Welcome", importedText.content);
        // After import every element refers to the section by its new JSON reference again, and
        // elementOrder keeps all three entries.
        String sectionReference = importedSection.getJsonReference();
        assertEquals(sectionReference, importedText.section);
        assertEquals(sectionReference, single(imported.contract.types.values()).section);
        assertEquals(sectionReference, single(imported.contract.resources.values()).section);
        assertEquals(3, importedSection.elementOrder.size());
        assertFalse(single(imported.contract.baseUrls.values()).isPublished);
        // Exporting without the Talend variant leaves the root extensions null, so x-talend data
        // appears only when that variant is used.
        assertNull(Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(imported).getResult().getExtensions());
    }

    /**
     * Fails with the collection in the message unless it holds exactly one element, then returns
     * that element.
     */
    private static <T> T single(java.util.Collection<T> values) {
        assertEquals(1, values.size(), "one element expected in " + values);
        return values.iterator().next();
    }
}

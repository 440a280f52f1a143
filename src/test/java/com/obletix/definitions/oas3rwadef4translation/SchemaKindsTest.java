/*
 * Checks that OAS3 component schemas of several kinds survive a trip through both converters: each
 * test builds an OpenAPI document, imports it into a RWADEF4 Definition, exports that Definition
 * back to OAS3 and compares the two sides. The three fields hold the state of the latest round
 * trip and are set together by roundTrip, so the type, schema and assertExportedAsRead helpers
 * give meaningful results only after roundTrip has run in the same test. Imported types are looked
 * up by name and class, exported schemas are compared as JSON text with the schemas first read,
 * and warnings from either direction are checked where a test expects them.
 */
package com.obletix.definitions.oas3rwadef4translation;

import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.*;
import com.obletix.definitions.rwadef4.utils.DatetimeFormat;
import com.obletix.definitions.rwadef4.utils.NumberFormat;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.BinarySchema;
import io.swagger.v3.oas.models.media.Schema;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Instant;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Component schemas of each kind: imported into RWADEF4 types, then exported back to the same schemas.
 */
class SchemaKindsTest {

    /**
     * Input of the latest roundTrip, kept so assertExportedAsRead can compare each exported schema
     * with the one read in.
     */
    private OpenAPI document;
    private TranslationResult<Definition> imported;
    private TranslationResult<OpenAPI> exported;

    /**
     * Export reads only the imported Definition, never the OAS3 input, so anything the import
     * drops is also missing from the export.
     */
    private void roundTrip(OpenAPI oas3) {
        document = oas3;
        imported = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(oas3);
        exported = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3(imported.getResult());
    }

    /**
     * Places the schemas JSON under 'schemas' as the second argument of Oas3Documents.document,
     * with "{}" as the first; e.g. "{'S':{...}}" becomes "{'schemas':{'S':{...}}}".
     */
    private void roundTrip(String schemas) {
        roundTrip(Oas3Documents.document("{}", "{'schemas':" + schemas + "}"));
    }

    /**
     * Scans every contract type for the first whose name field equals name; no match throws
     * AssertionError, a match of another class fails assertInstanceOf, and a match of the right
     * class is returned already cast to kind.
     */
    private <T extends DataType<?>> T type(String name, Class<T> kind) {
        return assertInstanceOf(kind, imported.getResult().contract.types.values().stream()
            .filter(candidate -> name.equals(candidate.name)).findFirst().orElseThrow(AssertionError::new));
    }

    /**
     * Exported component schemas are keyed by the same names as the input, so one name finds both
     * sides of a comparison.
     */
    private Schema<?> schema(String name) {
        return exported.getResult().getComponents().getSchemas().get(name);
    }

    /**
     * Compares serialized JSON text, so every keyword and value must match; the schema name is the
     * failure message, pointing at the schema that differs.
     */
    private void assertExportedAsRead(String... names) {
        for (String name : names) {
            assertEquals(Oas3Documents.json(document.getComponents().getSchemas().get(name)), Oas3Documents.json(schema(name)), name);
        }
    }

    /**
     * Scalar kinds: string limits and enum, integer and number formats and bounds, and a boolean
     * default must map to RWADEF4 fields, export unchanged and raise no warning either way.
     */
    @Test
    void stringsNumbersAndBooleans() {
        roundTrip("{'S':{'type':'string','minLength':1,'maxLength':5,'pattern':'^a','enum':['a','ab']},"
            + "'I':{'type':'integer','format':'int32','minimum':1,'maximum':9},'L':{'type':'integer','format':'int64'},"
            + "'F':{'type':'number','format':'float','minimum':0.5,'maximum':2.5},'D':{'type':'number','format':'double'},"
            + "'B':{'type':'boolean','default':true}}");

        StringDataType string = type("S", StringDataType.class);
        // String lengths are held as longs, hence 1L and 5L; the enum keeps its order.
        assertEquals(asList(1L, 5L, "^a", asList("a", "ab")), asList(string.minLength, string.maxLength, string.pattern, string.enumeration));
        assertEquals(asList(NumberFormat.INT32, NumberFormat.INT64, NumberFormat.FLOAT, NumberFormat.DOUBLE),
            asList(type("I", IntegerDataType.class).format, type("L", IntegerDataType.class).format,
                type("F", NumberDataType.class).format, type("D", NumberDataType.class).format));
        // Bounds keep exact numeric types: the integer maximum 9 becomes BigInteger 9 and the
        // number minimum 0.5 becomes BigDecimal "0.5", not a double.
        assertEquals(asList(BigInteger.valueOf(9), new BigDecimal("0.5"), true),
            asList(type("I", IntegerDataType.class).maximum, type("F", NumberDataType.class).minimum, type("B", BooleanDataType.class).defaultValue));
        assertExportedAsRead("S", "I", "L", "F", "D", "B");
        assertEquals(emptyList(), Oas3Documents.warnings(imported));
        assertEquals(emptyList(), Oas3Documents.warnings(exported));
    }

    @Test
    void datesAndTimes() {
        // Built here instead of with roundTrip(String) because the defaults must be set on the
        // schemas before conversion.
        OpenAPI oas3 = Oas3Documents.document("{}", "{'schemas':{'D':{'type':'string','format':'date','enum':['2020-01-02']},"
            + "'DT':{'type':'string','format':'date-time','enum':['2020-01-02T03:04:05Z']},"
            + "'R':{'type':'string','format':'date-time-rfc2616'},'T':{'type':'string','format':'time','enum':['10:00:00']}}}");
        // swagger-core 2.0.8 drops the default of a date schema when it reads JSON: set it on the document
        oas3.getComponents().getSchemas().get("D").setDefault(Date.from(Instant.parse("2020-01-02T00:00:00Z")));
        oas3.getComponents().getSchemas().get("DT").setDefault(Date.from(Instant.parse("2020-01-02T03:04:05Z")));
        roundTrip(oas3);

        DateDataType date = type("D", DateDataType.class);
        DatetimeDataType dateTime = type("DT", DatetimeDataType.class);
        // Each date enum holds one value; plain date-time is read as RFC3339.
        assertEquals(asList(1, 1, DatetimeFormat.RFC3339), asList(date.enumeration.size(), dateTime.enumeration.size(), dateTime.format));
        // The custom format date-time-rfc2616 maps to the RFC2616 datetime format.
        assertEquals(DatetimeFormat.RFC2616, type("R", DatetimeDataType.class).format);
        // Time enum values stay as the strings read, not parsed values.
        assertEquals(singletonList("10:00:00"), type("T", TimeDataType.class).enumeration);
        assertExportedAsRead("D", "DT", "R", "T");
        assertEquals(emptyList(), Oas3Documents.warnings(exported));
    }

    @Test
    void binaryStringIsAFile() {
        // Starts with an empty schemas map so the binary schema can be added as a model object.
        OpenAPI oas3 = Oas3Documents.document("{}", "{'schemas':{}}");
        // swagger-core 2.0.8 reads format binary as a StringSchema: build the schema of the document in code
        oas3.getComponents().addSchemas("F", new BinarySchema().maxLength(10));
        roundTrip(oas3);

        // A binary string becomes a FileDataType, keeping maxLength 10 as a Long.
        assertEquals(Long.valueOf(10), type("F", FileDataType.class).maxLength);
        assertExportedAsRead("F");
    }

    @Test
    void arraysAndObjects() {
        // S is declared so the array items have a component to reference.
        roundTrip("{'S':{'type':'string'},'A':{'type':'array','items':{'$ref':'#/components/schemas/S'},'minItems':1,'maxItems':3,'uniqueItems':true},"
            + "'O':{'type':'object','additionalProperties':false,'required':['p'],'properties':{'p':{'type':'string'}}},"
            + "'M':{'type':'object','additionalProperties':{'type':'string'}}}");

        ArrayDataType array = type("A", ArrayDataType.class);
        assertEquals(asList(1, 3, true), asList(array.minItems, array.maxItems, array.uniqueItems));
        // Items that $ref S become a ReferenceDataType whose type is S's JSON reference, not a
        // copy of S.
        assertEquals(type("S", StringDataType.class).getJsonReference(), assertInstanceOf(ReferenceDataType.class, array.items).type);
        // additionalProperties false is kept as false.
        assertEquals(false, type("O", ObjectDataType.class).additionalProperties);
        // A schema given as additionalProperties is not kept: M's field stays null and the warning
        // below marks the loss at its path.
        assertNull(type("M", ObjectDataType.class).additionalProperties);
        assertEquals(singletonList("ADDITIONAL_PROPERTIES_SCHEMA_IGNORED #/contract/types/M/additionalProperties"), Oas3Documents.warnings(imported));
        assertExportedAsRead("A", "O");
        // M therefore exports as a bare object, which is why it is left out of
        // assertExportedAsRead.
        assertEquals("{\"type\":\"object\"}", Oas3Documents.json(schema("M")));
    }

    @Test
    void compositionsOfReferences() {
        roundTrip("{'S':{'type':'string'},'B':{'type':'boolean'},"
            + "'AL':{'allOf':[{'$ref':'#/components/schemas/S'},{'type':'object','properties':{'p':{'type':'string'}}}]},"
            + "'ON':{'oneOf':[{'$ref':'#/components/schemas/S'},{'$ref':'#/components/schemas/B'}]},"
            + "'AN':{'anyOf':[{'$ref':'#/components/schemas/S'},{'$ref':'#/components/schemas/B'}]}}");

        // References of S and B, used to check that compositions point at the named types.
        String s = type("S", StringDataType.class).getJsonReference();
        String b = type("B", BooleanDataType.class).getJsonReference();
        // allOf keeps only the $ref member; the inline object with property p is not in the list,
        // yet AL still exports exactly as read.
        assertEquals(singletonList(s), type("AL", AllofDataType.class).allOf);
        // oneOf and anyOf keep both references in input order, S before B.
        assertEquals(asList(s, b), type("ON", OneofDataType.class).oneOf);
        assertEquals(asList(s, b), type("AN", AnyofDataType.class).anyOf);
        assertExportedAsRead("AL", "ON", "AN");
        assertEquals(emptyList(), Oas3Documents.warnings(imported));
        assertEquals(emptyList(), Oas3Documents.warnings(exported));
    }

    @Test
    void readOnlyAndWriteOnlyAreRestrictionsOfComponentPropertiesOnly() {
        // One schema used both as component O and as a query parameter schema, so the two places
        // can be contrasted.
        String restricted = "{'type':'object','properties':{'r':{'type':'string','readOnly':true},'w':{'type':'string','writeOnly':true},"
            + "'x':{'type':'string','readOnly':true,'writeOnly':true}}}";
        roundTrip(Oas3Documents.document("{'/p':{'post':{'parameters':[{'name':'q','in':'query','schema':" + restricted + "}],"
            + "'requestBody':{'content':{'application/json':{'schema':{'type':'object','properties':{'w':{'type':'string','writeOnly':true}}}}}},"
            + "'responses':{'200':{'description':'ok'}}}}}", "{'schemas':{'O':" + restricted + "}}"));

        // Properties keep input order; r and w keep one restriction each, while x, marked both
        // readOnly and writeOnly, gets null.
        assertEquals(asList("r READ_ONLY", "w WRITE_ONLY", "x null"), type("O", ObjectDataType.class).properties.values().stream()
            .map(property -> property.name + " " + property.restrictions).collect(Collectors.toList()));
        // x in the component is warned as incorrect, and every restricted property outside
        // components, in the query parameter and in the request body, as unsupported; the path /p
        // appears escaped as ~1p.
        assertEquals(asList("INCORRECT_RESTRICTION #/contract/types/O/properties/x",
                "UNSUPPORTED_RESTRICTION #/~1p/post/queryParameters/q/properties/r",
                "UNSUPPORTED_RESTRICTION #/~1p/post/queryParameters/q/properties/w",
                "UNSUPPORTED_RESTRICTION #/~1p/post/queryParameters/q/properties/x",
                "UNSUPPORTED_RESTRICTION #/~1p/post/bodies/0/properties/w"),
            Oas3Documents.warnings(imported));
        // The exported component keeps readOnly and writeOnly on r and w but drops both from x.
        assertEquals("{'type':'object','properties':{'r':{'type':'string','readOnly':true},'w':{'type':'string','writeOnly':true},'x':{'type':'string'}}}",
            Oas3Documents.json(schema("O")).replace('"', '\''));
        // The parameter schema comes back with no restriction on any property.
        assertEquals("{'type':'object','properties':{'r':{'type':'string'},'w':{'type':'string'},'x':{'type':'string'}}}",
            Oas3Documents.json(exported.getResult().getPaths().get("/p").getPost().getParameters().get(0).getSchema()).replace('"', '\''));
    }
}

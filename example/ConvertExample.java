/*
 * Reads an OpenAPI 3.0 JSON file, converts it to RWADEF4, and prints the import messages and the
 * pretty-printed definition. It then converts that definition back to OpenAPI 3.0 and prints the
 * export messages and the resulting document. The same openApiMapper reads the input and writes
 * the final output, so both ends go through swagger-core's JSON mapper. The export runs on
 * imported.getResult(), the converted definition, not on the OpenAPI object that was read.
 */
import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4Converter;
import com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3Converter;
import com.obletix.definitions.openapi30.deserializer.OpenApi30ObjectMapperProvider;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.deserializer.Rwadef4ObjectMapperProvider;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import com.fasterxml.jackson.databind.ObjectMapper;
import io.swagger.v3.oas.models.OpenAPI;

import java.io.File;

/**
 * Imports an OpenAPI 3.0 JSON file into RWADEF4, prints it, then exports it back to OpenAPI 3.0 with the x-talend
 * extensions. Usage: ConvertExample [file.json] (default: example/petstore.json).
 */
public class ConvertExample {

    public static void main(String[] args) throws Exception {
        ObjectMapper openApiMapper = OpenApi30ObjectMapperProvider.OPEN_API30_OBJECT_MAPPER_PROVIDER.getMapper(MediaType.JSON);
        // The first argument is the path. With no arguments the path is example/petstore.json,
        // relative to the working directory. A missing or malformed file makes readValue throw,
        // and main passes the exception on.
        OpenAPI openApi = openApiMapper.readValue(new File(args.length > 0 ? args[0] : "example/petstore.json"), OpenAPI.class);

        // The converter returns messages beside its result, so problems come back as warnings here
        // instead of aborting the run.
        TranslationResult<Definition> imported = Oas3ToRwadef4Converter.convertOAS3IntoRwadef4(openApi);
        System.out.println("== Import warnings");
        imported.getMessages().forEach(System.out::println);
        System.out.println("== RWADEF4 definition");
        System.out.println(Rwadef4ObjectMapperProvider.RWADEF4_OBJECT_MAPPER_PROVIDER.getJsonMapper()
            .writerWithDefaultPrettyPrinter().writeValueAsString(imported.getResult()));

        TranslationResult<OpenAPI> exported = Rwadef4ToOas3Converter.convertRwadef4IntoOAS3WithTalendExtensions(imported.getResult());
        System.out.println("== Export warnings");
        exported.getMessages().forEach(System.out::println);
        System.out.println("== OpenAPI 3.0 document");
        System.out.println(openApiMapper.writerWithDefaultPrettyPrinter().writeValueAsString(exported.getResult()));
    }
}

/*
 * Translates binary file types between an OAS3 BinarySchema and a rwadef4 FileDataType, carrying
 * only the minimum and maximum lengths. OAS3 holds lengths as Integer and rwadef4 holds them as
 * Long, so values are widened on the way in and narrowed on the way out. Absent bounds stay null
 * in both directions, and neither direction produces messages.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.google.common.primitives.Ints;
import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.FileDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.BinarySchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.Optional;

public class FileSchemaConverter implements SchemaConverter<Schema<byte[]>, FileDataType> {

    @Override
    public TranslationResult<FileDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper,
                                                                    Schema<byte[]> oas3Schema,
                                                                    ElementPath schemaFunctionalPath,
                                                                    DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        // Widening an Integer to a long cannot fail, so every OAS3 length carries over exactly.
        FileDataType fileDataType = new FileDataType()
                .minLength(Optional.ofNullable(oas3Schema.getMinLength()).map(Integer::longValue).orElse(null))
                .maxLength(Optional.ofNullable(oas3Schema.getMaxLength()).map(Integer::longValue).orElse(null));
        return TranslationResult.of(fileDataType);
    }

    @Override
    public TranslationResult<Schema<byte[]>> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition,
                                                                      FileDataType rwadef4DataType) {
        // Ints.checkedCast throws IllegalArgumentException for a length outside the int range,
        // e.g. a maxLength of 3000000000. The cast back to BinarySchema is needed because the
        // chained setters return Schema.
        BinarySchema fileSchema = (BinarySchema) new BinarySchema()
                .minLength(Optional.ofNullable(rwadef4DataType.minLength).map(Ints::checkedCast).orElse(null))
                .maxLength(Optional.ofNullable(rwadef4DataType.maxLength).map(Ints::checkedCast).orElse(null));
        return TranslationResult.of(fileSchema);
    }
}

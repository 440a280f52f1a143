/*
 * Maps boolean schemas in both directions, carrying only the default value across; no messages are
 * produced.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.BooleanDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.BooleanSchema;

public class BooleanSchemaConverter implements SchemaConverter<BooleanSchema, BooleanDataType> {

    @Override
    public TranslationResult<BooleanDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper,
                                                                       BooleanSchema oas3Schema,
                                                                       ElementPath schemaFunctionalPath,
                                                                       DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        // The OAS3 default is cast to Boolean, so a non-Boolean default object throws
        // ClassCastException here, while a null default stays null.
        BooleanDataType booleanDataType = new BooleanDataType()
                .defaultValue((Boolean) oas3Schema.getDefault());
        return TranslationResult.of(booleanDataType);
    }

    @Override
    public TranslationResult<BooleanSchema> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper,
                                                                     Definition definition,
                                                                     BooleanDataType rwadef4DataType) {
        BooleanSchema booleanSchema = new BooleanSchema();
        // The default is copied back as is, so a null default leaves the OAS3 schema without one.
        booleanSchema.setDefault(rwadef4DataType.defaultValue);

        return TranslationResult.of(booleanSchema);
    }

}

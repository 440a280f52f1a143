/*
 * Translates decimal number types between an OAS3 NumberSchema and a rwadef4 NumberDataType. Both
 * sides hold bounds, default and enumeration as BigDecimal, so those values pass across unchanged.
 * Only the format goes through NumberFormatConverterUtils, which accepts the integer formats as
 * well as float and double. Neither direction produces messages.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.NumberDataType;
import com.obletix.definitions.rwadef4.utils.NumberFormat;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.NumberSchema;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class NumberSchemaConverter implements SchemaConverter<NumberSchema, NumberDataType> {

    @Override
    public TranslationResult<NumberDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper,
                                                                      NumberSchema oas3Schema,
                                                                      ElementPath schemaFunctionalPath,
                                                                      DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        // A format outside the six known names becomes null without a message.
        NumberDataType numberDataType = new NumberDataType()
                .format(Optional.ofNullable(oas3Schema.getFormat())
                        .flatMap(NumberFormatConverterUtils::convertOAS3NumberFormatToRwadef4)
                        .orElse(null))
                .minimum(oas3Schema.getMinimum())
                .maximum(oas3Schema.getMaximum())
                .defaultValue((BigDecimal) oas3Schema.getDefault())
                .enumeration(Optional.ofNullable(oas3Schema.getEnum()).map(ArrayList::new).orElse(null))
        ;
        return TranslationResult.of(numberDataType);
    }

    @Override
    public TranslationResult<NumberSchema> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition,
                                                                     NumberDataType rwadef4DataType) {
        // The cast is needed because format, minimum and maximum return Schema.
        NumberSchema numberSchema = (NumberSchema) new NumberSchema()
                .format(Optional.ofNullable(rwadef4DataType.format)
                        .flatMap(NumberFormatConverterUtils::convertRwadef4NumberFormatToOAS3)
                        .orElse(null))
                .minimum(rwadef4DataType.minimum)
                .maximum(rwadef4DataType.maximum)
                ;
        // Set outside the chain; a null default leaves the schema default null.
        numberSchema.setDefault(
                rwadef4DataType.defaultValue
        );
        // A null enumeration leaves the OAS3 enum unset.
        if (rwadef4DataType.enumeration != null) {
            numberSchema.setEnum(
                    rwadef4DataType.enumeration
            );
        }
        return TranslationResult.of(numberSchema);
    }
}

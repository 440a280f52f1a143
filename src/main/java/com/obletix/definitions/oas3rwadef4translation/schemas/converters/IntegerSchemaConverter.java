/*
 * Translates integer types between an OAS3 IntegerSchema and a rwadef4 IntegerDataType, carrying
 * the format, bounds, default and enumeration. Formats go through NumberFormatConverterUtils,
 * where a name that is not one of the integer formats becomes a null format with no message. OAS3
 * bounds are BigDecimal and its values are Number, while rwadef4 stores everything as BigInteger,
 * so each field is converted along the way. Both directions always return a result with no
 * messages.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.IntegerDataType;
import com.obletix.definitions.rwadef4.utils.NumberFormat;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.IntegerSchema;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class IntegerSchemaConverter implements SchemaConverter<IntegerSchema, IntegerDataType> {

    @Override
    public TranslationResult<IntegerDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper,
                                                                       IntegerSchema oas3Schema,
                                                                       ElementPath schemaFunctionalPath,
                                                                       DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        // A non-integer format such as "float" maps to an empty Optional and ends up as null.
        IntegerDataType integerDataType = new IntegerDataType()
                .format(Optional.ofNullable(oas3Schema.getFormat())
                        .flatMap(NumberFormatConverterUtils::convertOAS3IntegerFormatToRwadef4)
                        .orElse(null))
                .minimum(Optional.ofNullable(oas3Schema.getMinimum())
                        .map(BigDecimal::toBigInteger)
                        .orElse(null))
                .maximum(Optional.ofNullable(oas3Schema.getMaximum())
                        .map(BigDecimal::toBigInteger)
                        .orElse(null))
                .defaultValue(Optional.ofNullable((Number) oas3Schema.getDefault())
                        .map(number -> number instanceof BigInteger ? (BigInteger) number : BigInteger.valueOf(number.longValue()))
                        .orElse(null))
                .enumeration(Optional.ofNullable(oas3Schema.getEnum())
                        .map(values -> values.stream()
                                .map(number -> number instanceof BigInteger ? (BigInteger) number : BigInteger.valueOf(number.longValue()))
                                .collect(Collectors.toList()))
                        .orElse(null)
                );
        return TranslationResult.of(integerDataType);
    }

    @Override
    public TranslationResult<IntegerSchema> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition,
                                                                           IntegerDataType rwadef4DataType) {
        // The BigDecimal constructor keeps the exact BigInteger value with scale 0; the cast is
        // needed because the chained setters return Schema.
        IntegerSchema integerSchema = (IntegerSchema) new IntegerSchema()
                .format(Optional.ofNullable(rwadef4DataType.format)
                        .flatMap(NumberFormatConverterUtils::convertRwadef4IntegerFormatToOAS3)
                        .orElse(null))
                .minimum(Optional.ofNullable(rwadef4DataType.minimum)
                        .map(BigDecimal::new)
                        .orElse(null))
                .maximum(Optional.ofNullable(rwadef4DataType.maximum)
                        .map(BigDecimal::new)
                        .orElse(null))
                ;
        // The default is set after the chain as the exact BigInteger, or as null when there is no default.
        integerSchema.setDefault(
                Optional.ofNullable(rwadef4DataType.defaultValue).map(Number.class::cast).orElse(null)
        );
        // Without a rwadef4 enumeration the OAS3 enum is left untouched instead of being set to an
        // empty list.
        if (rwadef4DataType.enumeration != null) {
            integerSchema.setEnum(
                    rwadef4DataType.enumeration
                            .stream()
                            .map(Number.class::cast)
                            .collect(Collectors.toList())
            );
        }
        return TranslationResult.of(integerSchema);
    }
}

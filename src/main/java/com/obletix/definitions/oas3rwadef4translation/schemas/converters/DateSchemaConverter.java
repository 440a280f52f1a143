/*
 * Translates date schemas in both directions, converting enum and default values between
 * java.util.Date objects and strings through DateUtils. From OAS3, values that DateUtils cannot
 * serialize are dropped without a message. Toward OAS3, each string is parsed with a path supplier
 * naming the enum index or the default, so parse failures can be reported. Unparsed values are
 * left out, while all their messages are carried in the returned result.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.oas3rwadef4translation.utils.DateUtils;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.DateDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.StreamUtils;
import com.obletix.definitions.utils.validation.ApiDefinitionMessage;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.DateSchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class DateSchemaConverter implements SchemaConverter<DateSchema, DateDataType> {

    @Override
    public TranslationResult<DateDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper,
                                                                    DateSchema oas3Schema,
                                                                    ElementPath schemaFunctionalPath,
                                                                    DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        DateDataType dateDataType = new DateDataType();
        if (oas3Schema.getEnum()!= null) {
            // Serialization returns an Optional, and flattening it drops values that yield
            // nothing, so the rwadef4 enumeration can be shorter than the OAS3 one.
            List<String> rwadef4Enumeration = oas3Schema.getEnum().stream()
                    .map(DateUtils::serializeDateToString)
                    .flatMap(StreamUtils::optionalAsStream)
                    .collect(Collectors.toList());
            dateDataType.enumeration(rwadef4Enumeration);
        }
        // The default is cast to Date, so a default of another type throws ClassCastException; a
        // null default leaves the rwadef4 default unset.
        Optional.ofNullable((Date) oas3Schema.getDefault())
                .flatMap(DateUtils::serializeDateToString)
                .ifPresent(dateDataType::defaultValue);
        return TranslationResult.of(dateDataType);
    }

    @Override
    public TranslationResult<DateSchema> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper,
                                                                   Definition definition,
                                                                   DateDataType rwadef4DataType) {
        DateSchema dateSchema = new DateSchema();
        TranslationResult<DateSchema> dateSchemaTranslationResult = TranslationResult.of(dateSchema);
        if (rwadef4DataType.enumeration != null){

            int enumValueIndex = 0;
            List<TranslationResult<Date>> oas3EnumerationTranslationResult = new ArrayList<>();
            for (String enumValue : rwadef4DataType.enumeration) {
                // A separate copy of the index is needed because the lambda may capture only
                // effectively final variables.
                int finalEnumValueIndex = enumValueIndex;
                oas3EnumerationTranslationResult.add(DateUtils.deserializeDateFromString(enumValue,
                        () -> rwadef4DataType.getFunctionalPath().resolve("Enum", finalEnumValueIndex)));
                enumValueIndex++;
            }
            // Results without a parsed date are skipped, so failed values do not appear in the
            // OAS3 enum, and the enum order follows the successful values.
            oas3EnumerationTranslationResult.stream().map(TranslationResult::getResult)
                    .filter(Objects::nonNull)
                    .forEach(dateSchema::addEnumItemObject);

            // Reducing from an empty result gathers the messages of every enum value into one
            // list, including those of values that failed.
            List<ApiDefinitionMessage> enumConversionMessages = oas3EnumerationTranslationResult.stream()
                    .reduce(TranslationResult.empty(), TranslationResult::combineMessages)
                    .getMessages();

            dateSchemaTranslationResult.addMessages(enumConversionMessages);
        }
        Optional.ofNullable(rwadef4DataType.defaultValue)
                .map(defaultValue -> DateUtils.deserializeDateFromString(defaultValue, () -> rwadef4DataType.getFunctionalPath().resolve("Default")))
                .ifPresent(dateTranslationResult -> dateSchemaTranslationResult.combineWith(dateTranslationResult, Schema::setDefault));
        return dateSchemaTranslationResult;
    }

}

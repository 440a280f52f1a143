/*
 * Translates date-time data types in both directions between an OAS3 DateTimeSchema and a rwadef4
 * DatetimeDataType, covering the format, the enumeration and the default value. The two formats
 * live in one bidirectional map. Writing OAS3 reads the map forward and reading OAS3 uses its
 * inverse, so both directions always agree. Dates are Date objects on the OAS3 side and strings on
 * the rwadef4 side, and DateUtils converts them each way. Only the rwadef4-to-OAS3 direction
 * reports problems, collecting the messages from each failed string parse into the returned
 * result.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.oas3rwadef4translation.utils.DateUtils;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.DatetimeDataType;
import com.obletix.definitions.rwadef4.utils.DatetimeFormat;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.StreamUtils;
import com.obletix.definitions.utils.validation.ApiDefinitionMessage;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.DateTimeSchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class DateTimeSchemaConverter implements SchemaConverter<DateTimeSchema, DatetimeDataType> {

    /**
     * OAS3 format name paired with RFC3339; it is also the fallback written when the rwadef4 type
     * has no format.
     */
    private static final String OAS_DATETIME_FORMAT_RFC3339 = "date-time";
    static final String OAS_DATETIME_FORMAT_RFC2616 = "date-time-rfc2616";

    /**
     * A one-to-one mapping; ImmutableBiMap.Builder rejects a duplicate key or value at build time,
     * which keeps inverse() lookups unambiguous.
     */
    private final BiMap<DatetimeFormat, String> DATETIME_FORMAT_RWADEF_TO_OAS = new ImmutableBiMap.Builder<DatetimeFormat, String>()
            .put(DatetimeFormat.RFC3339, OAS_DATETIME_FORMAT_RFC3339)
            .put(DatetimeFormat.RFC2616, OAS_DATETIME_FORMAT_RFC2616)
            .build();

    @Override
    public TranslationResult<DatetimeDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper,
                                                                        DateTimeSchema oas3Schema,
                                                                        ElementPath schemaFunctionalPath,
                                                                        DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        // A null OAS3 format stays null, but any non-null format missing from the map makes
        // convertFormatToRwadef4 throw.
        DatetimeDataType datetimeDataType = new DatetimeDataType()
                .format(Optional.ofNullable(oas3Schema.getFormat())
                        .map(this::convertFormatToRwadef4)
                        .orElse(null))
        ;
        if (oas3Schema.getEnum() != null) {
            // Each Date is turned into a string, and dates for which serializeDateToString yields
            // an empty Optional are left out, so the list can be shorter than the OAS3 enum.
            List<String> rwadef4Enumeration = oas3Schema.getEnum()
                    .stream()
                    .map(DateUtils::serializeDateToString)
                    .flatMap(StreamUtils::optionalAsStream)
                    .collect(Collectors.toList());
            datetimeDataType.enumeration(rwadef4Enumeration);
        }

        // The cast expects the OAS3 default to be a Date; a null default leaves the rwadef4
        // default unset.
        Optional.ofNullable((Date) oas3Schema.getDefault())
                .flatMap(DateUtils::serializeDateToString)
                .ifPresent(datetimeDataType::defaultValue);
        return TranslationResult.of(datetimeDataType);
    }

    /**
     * Looks the string up in the inverse map, e.g. "date-time-rfc2616" gives RFC2616; an unmapped
     * string such as "date" throws a RuntimeException instead of returning null.
     */
    private DatetimeFormat convertFormatToRwadef4(String format) {
        return Optional.ofNullable(DATETIME_FORMAT_RWADEF_TO_OAS.inverse().get(format))
                .orElseThrow(() -> new RuntimeException("Unsupported datetime format: " + format));
    }

    /**
     * A forward lookup mirroring convertFormatToRwadef4; any DatetimeFormat value other than the
     * two mapped ones throws.
     */
    private String convertFormatToOAS3(DatetimeFormat format) {
        return Optional.ofNullable(DATETIME_FORMAT_RWADEF_TO_OAS.get(format))
                .orElseThrow(() -> new RuntimeException("Unsupported datetime format: " + format));
    }

    @Override
    public TranslationResult<DateTimeSchema> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition,
                                                                            DatetimeDataType rwadef4DataType) {
        // A missing rwadef4 format becomes "date-time" rather than no format at all.
        DateTimeSchema dateTimeSchema = new DateTimeSchema()
                .format(Optional.ofNullable(rwadef4DataType.format)
                        .map(this::convertFormatToOAS3)
                        .orElse(OAS_DATETIME_FORMAT_RFC3339));

        final TranslationResult<DateTimeSchema> dateTimeSchemaTranslationResult = TranslationResult.of(dateTimeSchema);
        if (rwadef4DataType.enumeration != null) {
            int enumValueIndex = 0;
            final List<TranslationResult<Date>> oas3EnumerationTranslationResult = new ArrayList<>();
            for (String enumValue : rwadef4DataType.enumeration) {
                // The index is copied because the lambda below can only capture an effectively
                // final variable; the supplier builds the path lazily, e.g. the third value
                // resolves as Enum with index 2.
                int finalEnumValueIndex = enumValueIndex;
                oas3EnumerationTranslationResult.add(DateUtils.deserializeDateFromString(enumValue,
                        () -> rwadef4DataType.getFunctionalPath().resolve("Enum", finalEnumValueIndex)));
                enumValueIndex++;
            }
            // Values that failed to parse carry a null result and are dropped, so the OAS3 enum
            // keeps only the parsable dates, in their original order.
            oas3EnumerationTranslationResult
                    .stream()
                    .map(TranslationResult::getResult)
                    .filter(Objects::nonNull)
                    .forEach(dateTimeSchema::addEnumItemObject);
            // Folds every per-value result, starting from an empty one, to gather all their
            // messages whether or not each value parsed.
            final List<ApiDefinitionMessage> enumConversionMessages = oas3EnumerationTranslationResult
                    .stream()
                    .reduce(TranslationResult.empty(), TranslationResult::combineMessages)
                    .getMessages();
            dateTimeSchemaTranslationResult.addMessages(enumConversionMessages);
        }

        // Parses the default string against a Default path; combineWith merges that result into
        // the schema result, using Schema::setDefault to place the parsed date.
        Optional.ofNullable(rwadef4DataType.defaultValue)
                .map(defaultValue -> DateUtils.deserializeDateFromString(defaultValue, () -> rwadef4DataType.getFunctionalPath().resolve("Default")))
                .ifPresent(dateTranslationResult -> dateTimeSchemaTranslationResult.combineWith(dateTranslationResult, Schema::setDefault));

        return dateTimeSchemaTranslationResult;
    }
}

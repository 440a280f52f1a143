/*
 * Converts string schemas between OAS3 and rwadef4 in both directions. Going from OAS3, the
 * schema's format picks the target type: the RFC2616 datetime format yields a DatetimeDataType,
 * the custom time format a TimeDataType, and anything else, including a null format, a plain
 * StringDataType. Going back, only StringDataType is handled, and any other DataType<String>
 * subtype makes it throw.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.google.common.primitives.Ints;
import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.DatetimeDataType;
import com.obletix.definitions.rwadef4.types.StringDataType;
import com.obletix.definitions.rwadef4.types.TimeDataType;
import com.obletix.definitions.rwadef4.utils.DatetimeFormat;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.media.StringSchema;

import java.util.ArrayList;
import java.util.Optional;

public class StringSchemaConverter implements SchemaConverter<Schema<String>, DataType<String>> {

	@Override
	public TranslationResult<DataType<String>> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper, Schema<String> oas3Schema, ElementPath schemaFunctionalPath, DataTypeDeclarationLocation dataTypeDeclarationLocation) {
		// The constant is the receiver of equals, so a schema with no format falls through to the
		// plain string branch instead of failing.
		if(DateTimeSchemaConverter.OAS_DATETIME_FORMAT_RFC2616.equals(oas3Schema.getFormat())) {
			return TranslationResult.of(
					new DatetimeDataType()
						.enumeration(oas3Schema.getEnum())
						.defaultValue(oas3Schema.getDefault())
						.format(DatetimeFormat.RFC2616)
					);

		} else if(TimeDataTypeConverter.OAS3_CUSTOM_FORMAT_TIME.equals(oas3Schema.getFormat())) {
			return TranslationResult.of(
					new TimeDataType()
						.enumeration(oas3Schema.getEnum())
						.defaultValue(oas3Schema.getDefault())
					);
		} else {
			// OAS3 lengths are Integer and rwadef4 lengths are Long, so each is widened while a
			// missing bound stays null; the enum list is copied into a new ArrayList.
			return TranslationResult.of(
					new StringDataType()
						.minLength(Optional.ofNullable(oas3Schema.getMinLength()).map(Integer::longValue).orElse(null))
						.maxLength(Optional.ofNullable(oas3Schema.getMaxLength()).map(Integer::longValue).orElse(null))
						.pattern(oas3Schema.getPattern())
						.defaultValue(oas3Schema.getDefault())
						.enumeration(Optional.ofNullable(oas3Schema.getEnum()).map(ArrayList::new).orElse(null))
					);
		}
	}

	@Override
	public TranslationResult<Schema<String>> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition, DataType<String> rwadef4DataType) {
		if(!(rwadef4DataType instanceof StringDataType)) {
			throw new UnsupportedOperationException("Only StringDataType should be converted from OAS3 to Rwadef4. Other DataType<String> types are handled by other converters");
		}
		StringDataType stringDataType = (StringDataType) rwadef4DataType;
		Schema<String> stringSchema = new StringSchema()
				._default(stringDataType.defaultValue)
				._enum(Optional.ofNullable(stringDataType.enumeration).map(ArrayList::new).orElse(null));
		// Ints.checkedCast narrows the Long lengths back to int and throws
		// IllegalArgumentException when a value lies outside int range, e.g. a maxLength of
		// 3000000000; null bounds stay null.
		stringSchema.minLength(Optional.ofNullable(stringDataType.minLength).map(Ints::checkedCast).orElse(null))
				.maxLength(Optional.ofNullable(stringDataType.maxLength).map(Ints::checkedCast).orElse(null))
				.pattern(stringDataType.pattern);
		return TranslationResult.of(stringSchema);
	}
}

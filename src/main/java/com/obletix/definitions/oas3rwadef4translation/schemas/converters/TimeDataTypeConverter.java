/*
 * Turns an rwadef4 TimeDataType into an OAS3 string schema tagged with a custom time format; the
 * OAS3 to rwadef4 direction throws here, because StringSchemaConverter recognises that format and
 * builds the TimeDataType itself.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.TimeDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.StringSchema;

public class TimeDataTypeConverter implements SchemaConverter<StringSchema, TimeDataType> {

	/**
	 * Package-private so StringSchemaConverter can match incoming schemas against the same value.
	 */
	static final String OAS3_CUSTOM_FORMAT_TIME = "time";

	@Override
	public TranslationResult<TimeDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper, StringSchema oas3Schema, ElementPath schemaFunctionalPath, DataTypeDeclarationLocation dataTypeDeclarationLocation) {
		throw new UnsupportedOperationException();
	}

	@Override
	public TranslationResult<StringSchema> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition, TimeDataType rwadef4DataType) {
		StringSchema stringSchema = new StringSchema()
							._enum(rwadef4DataType.enumeration)
							._default(rwadef4DataType.defaultValue);
		// This format tag is what lets StringSchemaConverter read the schema back as a time type.
		stringSchema.format(OAS3_CUSTOM_FORMAT_TIME);
		return TranslationResult.of(stringSchema);
	}
}

/*
 * Declares the two-way contract that every schema converter implements, pairing one OAS3 Schema
 * subtype with one rwadef4 DataType subtype. Both methods return a TranslationResult, so a
 * converter can hand back its output together with any warnings gathered during conversion. Both
 * also receive the SchemaMapper, so nested schemas can be delegated back to it.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.Schema;

/**
 * S and T fix the pair that is handled, e.g. DateTimeSchema with DatetimeDataType; converters
 * whose OAS3 side has no dedicated subtype use Schema<Object> or Schema<byte[]>.
 */
public interface SchemaConverter<S extends Schema, T extends DataType> {

    /**
     * Convert an OAS3 schema into a RWADEF4 data type.
     *
     * @param schemaMapper the schema mapper to possibly use for properties conversion for example
     * @param oas3Schema   the OAS3 schema to convert
     * @param schemaFunctionalPath the functional path to the OAS3 schema
     * @param dataTypeDeclarationLocation the location of the data type declaration in the rwadef4 definition
     * @return the translation result, which contains the produced rwadef4 data type
     */
    TranslationResult<T> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper, S oas3Schema, ElementPath schemaFunctionalPath, DataTypeDeclarationLocation dataTypeDeclarationLocation);

    /**
     * Convert a RWADEF4 data type into an OAS3 schema.
     *
     * @param schemaMapper the schema mapper to possibly use for properties conversion for example
     * @param rwadef4Definition the rwadef4 definition the data type belongs to
     * @param rwadef4DataType the rwadef4 data type to convert
     * @return the translation result, which contains the produced OAS3 schema
     */
    TranslationResult<S> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition rwadef4Definition, T rwadef4DataType);
}

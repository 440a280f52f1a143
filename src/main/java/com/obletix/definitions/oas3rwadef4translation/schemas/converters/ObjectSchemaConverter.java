/*
 * Translates object types between an OAS3 object schema and a rwadef4 ObjectDataType, covering the
 * additionalProperties setting, the property list and, towards OAS3, the required names. Property
 * schemas are converted one by one through SchemaUtils with the caller's SchemaMapper, so nested
 * types reuse the same converters, and their messages are merged into this result. On the way in,
 * each converted property is attached through ReferenceUtils together with the converter's
 * referenceRegistry, which is how references found in properties get recorded. Schema-valued
 * additionalProperties have no rwadef4 equivalent, so they produce a warning instead.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceRegistry;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceUtils;
import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaUtils;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.ObjectSchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ObjectSchemaConverter implements SchemaConverter<Schema<Object>, ObjectDataType> {

    /**
     * Name of the child path segment that the additionalProperties warning is reported against.
     */
    private static final String ADDITIONAL_PROPERTIES_ATTRIBUTE_NAME = "additionalProperties";

    /**
     * Set only by the one-argument constructor; with the no-argument constructor it stays null and
     * is passed to ReferenceUtils as is.
     */
    private ReferenceRegistry referenceRegistry;

    public ObjectSchemaConverter(ReferenceRegistry referenceRegistry) {
        this.referenceRegistry = referenceRegistry;
    }

    public ObjectSchemaConverter() {
    }

    @Override
    public TranslationResult<ObjectDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper,
                                                                      Schema<Object> oas3Schema,
                                                                      ElementPath schemaFunctionalPath,
                                                                      DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        TranslationResult<ObjectDataType> translationResult = new TranslationResult<>();
        ObjectDataType objectDataType = new ObjectDataType();
        // A missing additionalProperties leaves the rwadef4 value unset, and a Boolean is copied
        // as it is.
        if (Objects.nonNull(oas3Schema.getAdditionalProperties())) {
            if (oas3Schema.getAdditionalProperties() instanceof Boolean) {
                objectDataType.additionalProperties((Boolean) oas3Schema.getAdditionalProperties());
            } else {
                // Only boolean additional properties are supported; schema-valued ones are dropped with a warning
                Oas3ToRwadef4ConversionMessage.ADDITIONAL_PROPERTIES_SCHEMA_IGNORED.addMessage(translationResult,
                        schemaFunctionalPath.resolve(ADDITIONAL_PROPERTIES_ATTRIBUTE_NAME), ValidationMessage.Type.warning);
            }
        }
        // Property conversion receives the same path and declaration location, so each property's
        // path is built under this schema's path.
        TranslationResult<List<DataType<?>>> propertiesTranslation =
                SchemaUtils.mapSchemaProperties(schemaMapper, oas3Schema, schemaFunctionalPath, dataTypeDeclarationLocation);
        // Property messages are added to this result so they reach the caller alongside the
        // object's own warning.
        translationResult.addMessages(propertiesTranslation.getMessages());
        // Each property is added to objectDataType.properties through ReferenceUtils, which also
        // receives the registry so it can register any reference it finds.
        propertiesTranslation.getResult()
                .forEach(property -> ReferenceUtils.attachDataTypeAndRegisterEventualReference(referenceRegistry, objectDataType.properties, property));
        translationResult.setResult(objectDataType);
        return translationResult;
    }

    @Override
    public TranslationResult<Schema<Object>> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition,
                                                                            ObjectDataType rwadef4DataType) {
        Schema<Object> objectSchema = new ObjectSchema();
        // The rwadef4 value is handed straight over, including null.
        objectSchema.additionalProperties(rwadef4DataType.additionalProperties);

        // Required names come from the properties themselves, since the rwadef4 type keeps no
        // separate required list here.
        List<String> requiredProperties =
                SchemaUtils.getRequiredPropertyNames(rwadef4DataType);
        objectSchema.setRequired(requiredProperties);

        TranslationResult<Map<String, Schema>> propertiesTranslation =
                SchemaUtils.mapObjectDataTypeProperties(schemaMapper, definition, rwadef4DataType.properties);

        Map<String, Schema> propertiesResult = propertiesTranslation.getResult();
        // A null or empty map adds no properties, leaving the OAS3 properties untouched.
        if (!EvalUtils.isNullOrEmpty(propertiesResult)) {
            propertiesResult.forEach(objectSchema::addProperties);
        }

        // Only property conversion messages are returned, because building the object itself adds
        // none.
        return TranslationResult.of(objectSchema)
                .addMessages(propertiesTranslation.getMessages());
    }
}

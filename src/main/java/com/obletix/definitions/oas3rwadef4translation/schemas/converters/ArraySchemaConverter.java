/*
 * Translates array schemas between the OAS3 model and rwadef4 ArrayDataType in both directions,
 * copying minItems, maxItems and uniqueItems directly. The element type is not handled here: it is
 * sent back through the SchemaMapper passed in, so nested arrays or objects go through their own
 * converters. In the OAS3-to-rwadef4 direction the functional path gains an "items" segment, and
 * the translated item type is also handed to ReferenceUtils with the ReferenceRegistry.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.references.ReferenceRegistry;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceUtils;
import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.types.ArrayDataType;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.ArraySchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ArraySchemaConverter implements SchemaConverter<ArraySchema, ArrayDataType> {

    private static final String ITEMS_ATTRIBUTE_NAME = "items";
    /**
     * Stays null when the no-argument constructor is used; it is read only when the items
     * translate to a non-null type.
     */
    private ReferenceRegistry referenceRegistry;

    public ArraySchemaConverter(ReferenceRegistry referenceRegistry) {
        this.referenceRegistry = referenceRegistry;
    }

    public ArraySchemaConverter() {
    }

    @Override
    public TranslationResult<ArrayDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper,
                                                                     ArraySchema oas3Schema,
                                                                     ElementPath schemaFunctionalPath,
                                                                     DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        // A missing items schema becomes an empty TranslationResult, so the code below needs no
        // separate null branch; the non-null check on its result decides whether registration
        // happens.
        TranslationResult<DataType> translatedItems = Optional.ofNullable(oas3Schema.getItems())
                .map(schema -> schemaMapper.convertFromOAS3ToRwadef4(schema, schemaFunctionalPath.resolve(ITEMS_ATTRIBUTE_NAME), dataTypeDeclarationLocation))
                .orElse(new TranslationResult<>());

        ArrayDataType arrayDataType = new ArrayDataType()
                .items(translatedItems.getResult())
                .minItems(oas3Schema.getMinItems())
                .maxItems(oas3Schema.getMaxItems())
                .uniqueItems(oas3Schema.getUniqueItems());
        if (Objects.nonNull(translatedItems.getResult())) {
            DataType<?> itemsType = translatedItems.getResult();
            // The setter is passed as a method reference together with the registry, so
            // ReferenceUtils can set items again and record a reference under the "items"
            // attribute name.
            ReferenceUtils.setDataTypeAttributeAndRegisterEventualReference(referenceRegistry, ITEMS_ATTRIBUTE_NAME, arrayDataType::items, itemsType);
        }
        return TranslationResult.of(arrayDataType);
    }

    @Override
    public TranslationResult<ArraySchema> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper,
                                                                   Definition definition,
                                                                   ArrayDataType rwadef4DataType) {
        // When the rwadef4 type has no items, an empty TranslationResult is used, and the mapping
        // below turns its missing entry into null items.
        TranslationResult<Map.Entry<String, Schema>> translatedItems = Optional.ofNullable(rwadef4DataType.items)
                .map(item -> schemaMapper.convertFromRwadef4ToOAS3(definition, item))
                .orElse(new TranslationResult<>());

        // The cast is needed because the fluent setters after items are inherited from Schema and
        // return that type; only the value of the mapper's name-to-schema entry is kept, and its
        // key is dropped.
        ArraySchema arraySchema = (ArraySchema) new ArraySchema()
                .items(Optional.ofNullable(translatedItems.getResult()).map(Map.Entry::getValue).orElse(null))
                .minItems(rwadef4DataType.minItems)
                .maxItems(rwadef4DataType.maxItems)
                .uniqueItems(rwadef4DataType.uniqueItems);

        return TranslationResult.of(arraySchema);
    }

}

/*
 * Translates OAS3 composed schemas (allOf, anyOf, oneOf) to and from the rwadef4 composite data
 * types. In the OAS3-to-rwadef4 direction, $ref members become reference strings that are
 * registered in the ReferenceRegistry for later resolution. Inline object members of allOf have
 * their properties translated and merged into the allOf type, and other inline members are dropped
 * with warnings. In the reverse direction, each stored reference is resolved against the
 * Definition and rewritten as an OAS3 schema $ref. The allOf properties are also wrapped in a
 * trailing object schema. The OAS3-to-rwadef4 direction and the duplicate-reference check rely on
 * the registry field, which stays null with the no-argument constructor.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.references.ReferenceRegistry;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceUtils;
import com.obletix.definitions.oas3rwadef4translation.references.listeners.CompositeTypeReferenceValidationListener;
import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaUtils;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.references.ReferenceChain;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.types.AllofDataType;
import com.obletix.definitions.rwadef4.types.AnyofDataType;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.types.OneofDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.ComposedSchema;
import io.swagger.v3.oas.models.media.ObjectSchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import static com.obletix.common.validation.ValidationMessage.Type.warning;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.ALL_OF_MULTIPLE_PROPERTIES_MERGED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.ALL_OF_NON_OBJECT_SCHEMA_IGNORED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.ALL_OF_PROPERTIES_MERGING_DUPLICATE;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.COMPOSITE_SCHEMA_NON_REFERENCE_IGNORED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.COMPOSITE_SCHEMA_PROPERTIES_IGNORED;
import static com.obletix.definitions.oas3rwadef4translation.references.ReferenceType.DATA_TYPE;
import static com.obletix.definitions.utils.utilitary.StreamUtils.optionalAsStream;

/**
 * The result type is DataType<Object>, not one concrete class, because the kind of composite
 * returned depends on which composition list the schema carries.
 */
public class ComposedSchemaConverter implements SchemaConverter<ComposedSchema, DataType<Object>> {

    /**
     * Compared against a child schema's type to decide whether an inline allOf member can
     * contribute properties.
     */
    private static final String OAS3_OBJECT_TYPE = "object";

    /**
     * These attribute names serve as functional path segments, as warning parameters and as the
     * attribute name given to reference listeners.
     */
    private static final String ALL_OF_ATTRIBUTE_NAME = "allOf";
    private static final String ANY_OF_ATTRIBUTE_NAME = "anyOf";
    private static final String ONE_OF_ATTRIBUTE_NAME = "oneOf";

    /**
     * The match is on each property's own name field, scanning the values of the properties map
     * rather than its keys, so a property counts as present even if its key differs from its name.
     */
    private static final BiPredicate<AllofDataType, String> ALL_OF_PROPERTY_WITH_THE_SAME_NAME_EXISTS =
            (allOfDataType, propertyName) -> allOfDataType.properties.values().stream().anyMatch(allOfProperty -> allOfProperty.name.equals(propertyName));


    /**
     * Used by every reference registration in the OAS3-to-rwadef4 direction, both for composition
     * references and for allOf properties.
     */
    private ReferenceRegistry referenceRegistry;

    public ComposedSchemaConverter(ReferenceRegistry referenceRegistry) {
        this.referenceRegistry = referenceRegistry;
    }

    public ComposedSchemaConverter() {
    }

    @Override
    public TranslationResult<DataType<Object>> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper,
                                                                        ComposedSchema oas3Schema,
                                                                        ElementPath schemaFunctionalPath,
                                                                        DataTypeDeclarationLocation dataTypeDeclarationLocation) {

        // Only one list is converted: when a schema has both allOf and anyOf, allOf wins, and
        // anyOf wins over oneOf.
        if (Objects.nonNull(oas3Schema.getAllOf())) {
            return convertAllOfSchema(schemaMapper, oas3Schema, schemaFunctionalPath, dataTypeDeclarationLocation);
        } else if (Objects.nonNull(oas3Schema.getAnyOf())) {
            return convertAnyOfSchema(oas3Schema, schemaFunctionalPath);
        } else if (Objects.nonNull(oas3Schema.getOneOf())) {
            return convertOneOfSchema(oas3Schema, schemaFunctionalPath);
        } else {
            // no composition list present: fall back to an empty ObjectDataType
            return TranslationResult.of(new ObjectDataType());
        }
    }

    /**
     * Each allOf member takes one of three routes: a $ref becomes a reference, an inline "object"
     * contributes its properties, and anything else is dropped with a warning. All messages are
     * collected in one result.
     */
    private TranslationResult<DataType<Object>> convertAllOfSchema(SchemaMapper schemaMapper,
                                                                   ComposedSchema allOfSchema,
                                                                   ElementPath schemaFunctionalPath,
                                                                   DataTypeDeclarationLocation dataTypeDeclarationLocation) {

        TranslationResult<DataType<Object>> translationResult = new TranslationResult<>();
        AllofDataType allOfDataType = new AllofDataType();

        int allOfIndex = 0;
        for (Schema childSchema : allOfSchema.getAllOf()) {

            // The index gives each member its own path for messages, e.g. the third member gets
            // "allOf" with index 2.
            ElementPath allOfChildFunctionalPath = schemaFunctionalPath.resolve(ALL_OF_ATTRIBUTE_NAME, allOfIndex);
            // The $ref check comes first, so a member that has both a $ref and type "object" is
            // treated only as a reference.
            if (Objects.nonNull(childSchema.get$ref())) {
                addSchemaReferenceIfNotPresent(allOfDataType, ALL_OF_ATTRIBUTE_NAME, allOfDataType.allOf, childSchema);
            } else if (OAS3_OBJECT_TYPE.equals(childSchema.getType())) {
                // This check runs before the current member's properties are attached. It warns
                // only when earlier members have already put properties into the allOf type and
                // this member also declares some.
                warnIfMultipleObjectTypeMerged(translationResult, allOfDataType, childSchema, allOfChildFunctionalPath);
                TranslationResult<List<DataType<?>>> propertiesTranslationResult =
                        convertAndAttachAllOfProperties(schemaMapper, allOfDataType, childSchema, allOfChildFunctionalPath, dataTypeDeclarationLocation);
                // Property-level warnings, including duplicate-name warnings, reach the caller
                // only through this merge.
                translationResult.combineMessages(propertiesTranslationResult);
            } else {
                ALL_OF_NON_OBJECT_SCHEMA_IGNORED.addMessage(translationResult, allOfChildFunctionalPath, warning);
            }
            // The index advances for every member, including references and ignored ones, so each
            // path matches the member's position in the source list.
            allOfIndex++;
        }

        // Properties declared next to allOf on the composed schema itself are not translated; they
        // only trigger a warning.
        if (Objects.nonNull(allOfSchema.getProperties()) && allOfSchema.getProperties().size() > 0) {
            COMPOSITE_SCHEMA_PROPERTIES_IGNORED.addMessage(translationResult, schemaFunctionalPath, warning, ALL_OF_ATTRIBUTE_NAME);
        }

        translationResult.setResult(allOfDataType);
        return translationResult;
    }

    private void warnIfMultipleObjectTypeMerged(TranslationResult<?> translationResult,
                                                AllofDataType allofDataType,
                                                Schema childSchema,
                                                ElementPath schemaFunctionalPath) {
        boolean allOfTypeHasProperties = !EvalUtils.isNullOrEmpty(allofDataType.properties);
        boolean childSchemaHasProperties = !EvalUtils.isNullOrEmpty(childSchema.getProperties());
        if (allOfTypeHasProperties && childSchemaHasProperties) {
            ALL_OF_MULTIPLE_PROPERTIES_MERGED.addMessage(translationResult, schemaFunctionalPath, warning);
        }
    }

    /**
     * The member's properties are translated first and then attached one by one. The first
     * property with a given name wins, and later properties with the same name are reported and
     * not attached.
     */
    private TranslationResult<List<DataType<?>>> convertAndAttachAllOfProperties(SchemaMapper schemaMapper,
                                                                                 AllofDataType allofDataType, Schema childSchema,
                                                                                 ElementPath schemaFunctionalPath,
                                                                                 DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        TranslationResult<List<DataType<?>>> propertiesTranslation =
                SchemaUtils.mapSchemaProperties(schemaMapper, childSchema, schemaFunctionalPath, dataTypeDeclarationLocation);
        propertiesTranslation.getResult().forEach((DataType propertyTranslated) -> {
            if (ALL_OF_PROPERTY_WITH_THE_SAME_NAME_EXISTS.test(allofDataType, propertyTranslated.name)) {
                // The warning goes into the properties result, which the caller merges into the
                // overall result.
                ALL_OF_PROPERTIES_MERGING_DUPLICATE.addMessage(propertiesTranslation, schemaFunctionalPath, warning, propertyTranslated.name);
            } else {
                // Attaching through ReferenceUtils with the registry lets a property that refers
                // to another type be registered for resolution as well.
                ReferenceUtils.attachDataTypeAndRegisterEventualReference(referenceRegistry, allofDataType.properties, propertyTranslated);
            }
        });
        return propertiesTranslation;
    }

    /**
     * Only $ref members are kept; each inline member is dropped with a warning reported at the
     * composed schema's path, not at the member's index.
     */
    private TranslationResult<DataType<Object>> convertOneOfSchema(ComposedSchema oneOfSchema,
                                                                   ElementPath schemaFunctionalPath) {

        TranslationResult<DataType<Object>> translationResult = new TranslationResult<>();
        OneofDataType oneofDataType = new OneofDataType();

        // The Optional wrapper makes a null list yield no members instead of failing.
        optionalAsStream(Optional.ofNullable(oneOfSchema.getOneOf()))
                .flatMap(List::stream)
                .forEach(schema -> {
                    if (Objects.isNull(schema.get$ref())) {
                        COMPOSITE_SCHEMA_NON_REFERENCE_IGNORED.addMessage(translationResult, schemaFunctionalPath, warning, ONE_OF_ATTRIBUTE_NAME);
                    } else {
                        // A $ref that is already in the list is skipped without a message, so
                        // oneOf [A, B, A] keeps [A, B].
                        addSchemaReferenceIfNotPresent(oneofDataType, ONE_OF_ATTRIBUTE_NAME, oneofDataType.oneOf, schema);
                    }
                });

        // As with allOf, properties next to oneOf are warned about and not translated.
        if (Objects.nonNull(oneOfSchema.getProperties()) && oneOfSchema.getProperties().size() > 0) {
            COMPOSITE_SCHEMA_PROPERTIES_IGNORED.addMessage(translationResult, schemaFunctionalPath, warning, ONE_OF_ATTRIBUTE_NAME);
        }

        translationResult.setResult(oneofDataType);
        return translationResult;
    }

    /**
     * Same handling as oneOf, applied to the anyOf list: inline members are warned about and
     * dropped, and repeated $refs are kept once.
     */
    private TranslationResult<DataType<Object>> convertAnyOfSchema(ComposedSchema anyOfSchema,
                                                                   ElementPath schemaFunctionalPath) {

        TranslationResult<DataType<Object>> translationResult = new TranslationResult<>();
        AnyofDataType anyofDataType = new AnyofDataType();

        optionalAsStream(Optional.ofNullable(anyOfSchema.getAnyOf()))
                .flatMap(List::stream)
                .forEach(schema -> {
                    if (Objects.isNull(schema.get$ref())) {
                        COMPOSITE_SCHEMA_NON_REFERENCE_IGNORED.addMessage(translationResult, schemaFunctionalPath, warning, ANY_OF_ATTRIBUTE_NAME);
                    } else {
                        addSchemaReferenceIfNotPresent(anyofDataType, ANY_OF_ATTRIBUTE_NAME, anyofDataType.anyOf, schema);
                    }
                });

        if (Objects.nonNull(anyOfSchema.getProperties()) && anyOfSchema.getProperties().size() > 0) {
            COMPOSITE_SCHEMA_PROPERTIES_IGNORED.addMessage(translationResult, schemaFunctionalPath, warning, ANY_OF_ATTRIBUTE_NAME);
        }

        translationResult.setResult(anyofDataType);
        return translationResult;
    }

    /**
     * The choice is made on the runtime class of the data type. Any class other than the three
     * composite types throws UnsupportedOperationException instead of producing a result.
     */
    @Override
    public TranslationResult<ComposedSchema> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper,
                                                                      Definition definition,
                                                                      DataType<Object> rwadef4DataType) {
        if (rwadef4DataType instanceof AllofDataType) {
            return convertAllOfTypeFromRwadef4ToOAS3(schemaMapper, definition, (AllofDataType) rwadef4DataType);
        } else if (rwadef4DataType instanceof AnyofDataType) {
            return convertAnyOfTypeFromRwadef4ToOAS3(definition, (AnyofDataType) rwadef4DataType);
        } else if (rwadef4DataType instanceof OneofDataType) {
            return convertOneOfTypeFromRwadef4ToOAS3(definition, (OneofDataType) rwadef4DataType);
        } else {
            throw new UnsupportedOperationException("Unsupported class for composed type: " + rwadef4DataType.getClass().getSimpleName());
        }
    }

    /**
     * Only the references are converted; no properties and no messages are produced for oneOf.
     */
    @NotNull
    private TranslationResult<ComposedSchema> convertOneOfTypeFromRwadef4ToOAS3(Definition definition,
                                                                                OneofDataType rwadef4DataType) {
        ComposedSchema composedSchema = new ComposedSchema()
                .oneOf(convertRwadef4ReferenceListToOas3(definition, rwadef4DataType.oneOf));
        return TranslationResult.of(composedSchema);
    }

    /**
     * Same as the oneOf case, but the references fill the anyOf list.
     */
    @NotNull
    private TranslationResult<ComposedSchema> convertAnyOfTypeFromRwadef4ToOAS3(Definition definition,
                                                                                AnyofDataType rwadef4DataType) {
        ComposedSchema composedSchema = new ComposedSchema()
                .anyOf(convertRwadef4ReferenceListToOas3(definition, rwadef4DataType.anyOf));
        return TranslationResult.of(composedSchema);
    }

    /**
     * The stored references become $ref members. If there are any properties, they are appended as
     * one extra inline object schema at the end of the allOf list.
     */
    @NotNull
    private TranslationResult<ComposedSchema> convertAllOfTypeFromRwadef4ToOAS3(SchemaMapper schemaMapper,
                                                                                Definition definition,
                                                                                AllofDataType rwadef4DataType) {
        ComposedSchema composedSchema = new ComposedSchema();
        composedSchema.setAdditionalProperties(rwadef4DataType.additionalProperties);
        composedSchema.setAllOf(convertRwadef4ReferenceListToOas3(definition, rwadef4DataType.allOf));
        // With no properties, no extra object member is added, so the allOf list holds only $ref
        // schemas.
        if (rwadef4DataType.properties.isEmpty()) {
            return TranslationResult.of(composedSchema);
        }

        // convert properties from RWADef4 DataType to OAS3 Schema
        TranslationResult<Map<String, Schema>> propertiesTranslation = SchemaUtils.mapObjectDataTypeProperties(schemaMapper, definition, rwadef4DataType.properties);

        // determine required property names
        List<String> requiredPropertyNames = rwadef4DataType.properties.values().stream()
                .filter(rwadefInlineProperty -> Boolean.TRUE.equals(rwadefInlineProperty.required))
                // property references may have no name of their own, so the reference target name is used
                .map(DataType::getNameOrReferenceTargetName)
                .collect(Collectors.toList());

        // wrap properties into OAS3 Object Schema
        ObjectSchema objectSchema = new ObjectSchema();
        // Each translated entry is added under its map key as the property name.
        propertiesTranslation.getResult().forEach(objectSchema::addProperties);
        // An empty list is replaced by null, which leaves required unset instead of setting an
        // empty list.
        objectSchema.required(requiredPropertyNames.isEmpty() ? null : requiredPropertyNames);
        // add ObjectSchema to allOf items
        composedSchema.addAllOfItem(objectSchema);

        // Only the property translation can produce messages here; reference conversion throws
        // instead of reporting.
        return TranslationResult.of(composedSchema)
                .addMessages(propertiesTranslation.getMessages());
    }

    /**
     * Order is preserved, and each output schema carries nothing but its $ref.
     */
    private List<Schema> convertRwadef4ReferenceListToOas3(Definition definition, List<String> rwadef4JsonReferences) {
        return rwadef4JsonReferences.stream()
                .map(rwadef4JsonReference -> convertRwadef4ReferenceToOas3(definition, rwadef4JsonReference))
                .map(oas3JsonReference -> {
                    Schema<Object> objectSchema = new Schema<>();
                    objectSchema.set$ref(oas3JsonReference);
                    return objectSchema;
                })
                .collect(Collectors.toList());
    }

    /**
     * The rwadef4 reference string is resolved against the whole definition. The OAS3 reference is
     * then built from the target data type's name, not from the original reference text.
     */
    private String convertRwadef4ReferenceToOas3(Definition definition, String rwadef4Reference) {
        Optional<ReferenceChain> referenceChain = ReferenceResolver.resolveRwadef4Reference(definition, () -> rwadef4Reference);
        if (!referenceChain.isPresent()) {
            // An unresolvable reference throws here instead of becoming a message, since the
            // exception text states that references are expected to have been validated at
            // parsing.
            throw new RuntimeException("References should have been validated at parsing step");
        }
        return SchemaUtils.OAS3_SCHEMAS_JSON_REFERENCE.resolve(((DataType) referenceChain.get().target).name).toString();
    }

    /**
     * The list is the parent's own composition list, which is mutated in place. The listener
     * receives the same list, so later resolution can act on the stored entries.
     */
    private void addSchemaReferenceIfNotPresent(DataType<?> parent, String attributeName,
                                                List<String> references, Schema childSchema) {
        String reference = childSchema.get$ref();
        // Each distinct $ref is stored and registered once, in order of first appearance; e.g. [A,
        // B, A] registers A and B only.
        if (!references.contains(reference)) {
            references.add(reference);
            // The raw OAS3 $ref string is passed both as the reference to resolve and as its
            // identifying value.
            referenceRegistry.registerReferenceToResolve(reference, reference,
                    CompositeTypeReferenceValidationListener.forCompositeType(parent, attributeName, references),
                    DATA_TYPE);
        }
    }
}

/*
 * Provides helpers used by schema converters. In one direction it converts an OAS3 schema's
 * properties through SchemaMapper, setting the required flag and mapping readOnly/writeOnly to
 * restrictions. In the other it converts an ObjectDataType's properties back into a name-keyed
 * schema map. It also builds a fallback ObjectDataType and lists required property names. The
 * property helpers call back into SchemaMapper, whose converters can call them again for nested
 * objects, so conversion recurses through the whole schema tree.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.types.Restrictions;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.utilitary.Unboxers;
import com.obletix.definitions.utils.validation.TranslationResult;
import com.obletix.definitions.utils.validation.TranslationResultCollectors;

import io.swagger.v3.oas.models.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Utils class for operations on OAS3's {@link Schema} and rwadef version 4's {@link DataType}.
 */
public class SchemaUtils {

  public static final JsonReference OAS3_SCHEMAS_JSON_REFERENCE = new JsonReference("components", "schemas");

  /**
   * Path segment placed between the schema path and each property name, e.g. path P with property
   * "id" resolves to P, then properties, then id.
   */
  private static final String PROPERTIES_ATTRIBUTE_NAME = "properties";

  private SchemaUtils() {
    // only static methods
  }

  /**
   * Convert OAS3's {@link Schema}'s properties 'readOnly' and 'writeOnly' into {@link Restrictions}.
   *
   * @param oasSchema OAS3 {@link Schema} from which the restrictions must be extracted.
   * @return A rwadef version 4 {@link Restrictions}.
   */
  private static Restrictions convertRestrictions(Schema<?> oasSchema) {
    // readOnly is checked first and would win if both flags were true, though mapSchemaProperties
    // warns and never calls this method in that case.
    if (Unboxers.unboxBoolean(oasSchema.getReadOnly())) {
      return Restrictions.READ_ONLY;
    } else if (Unboxers.unboxBoolean(oasSchema.getWriteOnly())) {
      return Restrictions.WRITE_ONLY;
    }
    return Restrictions.NONE;
  }

  /**
   * Convert the properties of an OAS3 {@link Schema}.
   *
   * @param oas3Schema                  The {@link Schema} for which we need to convert the properties.
   * @param schemaFunctionalPath        The functional path of that data type within the OAS3 definition, for error reporting.
   * @param dataTypeDeclarationLocation Where is the data type declared in the RWADef (inline or user defined).
   * @return A {@link TranslationResult} of the converted properties and associated messages.
   */
  public static TranslationResult<List<DataType<?>>> mapSchemaProperties(SchemaMapper schemaMapper, Schema<?> oas3Schema,
                                                                         ElementPath schemaFunctionalPath, DataTypeDeclarationLocation dataTypeDeclarationLocation) {
    TranslationResult<List<DataType<?>>> translationResult = new TranslationResult<>();
    List<DataType<?>> dataTypes = new ArrayList<>();
    // Without properties, the result is an empty list with no messages.
    if (Objects.nonNull(oas3Schema.getProperties())) {
      // A missing required list counts as empty, so every property is optional.
      List<String> requiredProperties = Optional.ofNullable(oas3Schema.getRequired()).orElse(new ArrayList<>());
      oas3Schema.getProperties()
            .forEach(
                (propertyName, propertySchema) -> {
                  ElementPath propertyFunctionalPath = schemaFunctionalPath.resolve(
                      PROPERTIES_ATTRIBUTE_NAME).resolve(propertyName);
                  // Each property goes back through SchemaMapper with the same declaration
                  // location, so properties nested in an inline schema are treated as inline too.
                  TranslationResult<DataType> propertyTranslation = schemaMapper.convertFromOAS3ToRwadef4(
                      propertySchema, propertyFunctionalPath, dataTypeDeclarationLocation);
                  translationResult.addMessages(propertyTranslation.getMessages());
                  // The name comes from the properties map key and overrides the name SchemaMapper
                  // copied from the property schema.
                  DataType<?> property = propertyTranslation.getResult()
                                                            .name(propertyName)
                                                            .required(requiredProperties.contains(propertyName));
                  // Only user-defined types take restrictions. readOnly true with writeOnly false
                  // gives READ_ONLY; both true gives a warning and leaves the restriction unset.
                  if (DataTypeDeclarationLocation.USER_DEFINED == dataTypeDeclarationLocation) {
                    if (Unboxers.unboxBoolean(propertySchema.getReadOnly()) &&
                        Unboxers.unboxBoolean(propertySchema.getWriteOnly())) {
                      Oas3ToRwadef4ConversionMessage.INCORRECT_RESTRICTION.addMessage(
                          translationResult,
                          propertyFunctionalPath,
                          ValidationMessage.Type.warning);
                    } else {
                      property.restrictions(convertRestrictions(propertySchema));
                    }
                  } else {
                    // For inline types, any flag that is present, even false, draws a warning;
                    // when both are present, only readOnly is reported.
                    if (Objects.nonNull(propertySchema.getReadOnly())) {
                      Oas3ToRwadef4ConversionMessage.UNSUPPORTED_RESTRICTION.addMessage(
                          translationResult,
                          propertyFunctionalPath,
                          ValidationMessage.Type.warning,
                          "readOnly");
                    } else if (Objects.nonNull(propertySchema.getWriteOnly())) {
                      Oas3ToRwadef4ConversionMessage.UNSUPPORTED_RESTRICTION.addMessage(
                          translationResult,
                          propertyFunctionalPath,
                          ValidationMessage.Type.warning,
                          "writeOnly");
                    }
                  }
                  // The property is kept even when a restriction warning was issued.
                  dataTypes.add(property);
                });
    }
    translationResult.setResult(dataTypes);
    return translationResult;
  }

  /**
   * Convert the properties of a definition version 4 {@link ObjectDataType}.
   *
   * @param properties The properties to convert.
   * @return A map of OAS3 {@link Schema}s and associated messages.
   */
  public static TranslationResult<Map<String, Schema>> mapObjectDataTypeProperties(SchemaMapper schemaMapper,
                                                                                   Definition definition,
                                                                                   UuidMap<DataType<?>> properties) {
    // Each property goes through SchemaMapper.convertFromRwadef4ToOAS3, whose entry key is the
    // property name; the collector merges these entries and their messages.
    return properties.values()
                     .stream()
                     .map(property -> schemaMapper.convertFromRwadef4ToOAS3(definition, property))
                     .collect(TranslationResultCollectors.toTranslationResultMap());
  }

  /**
   * This method generates an ObjectDataType that contains all the common information of the given 'dataType', but
   * without any additional information related to the data type itself.
   *
   * @param dataType The data type handled in its converter.
   * @return An object data type that contains the name, the description, the section, the required flag, the examples
   * and the media types of 'dataType'.
   */
  public static DataType<?> createFallbackDataType(DataType<?> dataType) {
    // Restrictions and any type-specific attributes are not carried over.
    return new ObjectDataType()
        .name(dataType.getNameOrReferenceTargetName())
        .description(dataType.description)
        .section(dataType.section)
        .required(dataType.required)
        .examples(dataType.examples)
        .mediaTypes(dataType.mediaTypes);
  }

  /**
   * Keeps the order of the properties map; an object with no required properties yields an empty
   * list.
   */
  public static List<String> getRequiredPropertyNames(ObjectDataType rwadef4DataType) {
    return rwadef4DataType.properties.values().stream()
                                     .filter(DataType::isRequired)
                                     .map(dataType -> dataType.name)
                                     .collect(Collectors.toList());
  }

}

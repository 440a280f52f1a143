/*
 * Dispatches conversions in both directions between OAS3 Schema objects and rwadef4 DataType
 * objects, picking a converter from one of two maps keyed by the runtime class of the input. The
 * Builder fills both maps, and each converter receives this mapper back so it can recurse into
 * nested schemas, as SchemaUtils.mapSchemaProperties does. After a converter returns, the mapper
 * applies the attributes common to all types: name, description and example when going to rwadef4,
 * and description, readOnly/writeOnly, the first inline example and, optionally, a Talend section
 * extension when going to OAS3. The talendExtensions flag is mutable state read on every
 * OAS3-bound conversion, so it has to be set before converting.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3ConversionMessage;
import com.obletix.definitions.oas3rwadef4translation.examples.converters.ExampleConverter;
import com.obletix.definitions.oas3rwadef4translation.extensions.TalendExtensions;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.SchemaConverter;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.examples.ExampleOrReference;
import com.obletix.definitions.rwadef4.examples.ExampleReference;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.types.Restrictions;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.Schema;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import net.jodah.typetools.TypeResolver;

import org.jetbrains.annotations.Nullable;

/**
 * This class handle the mapping between a class extending OAS3's {@link Schema} and rwadef version 4's {@link DataType}.
 */
public class SchemaMapper {

  /**
   * Mapping between OAS3's {@link Schema} class and and rwadef 4's associated {@link DataType} class.
   */
  private final Map<Class<?>, SchemaConverter<? extends Schema, ? extends DataType>> oas3ConvertersMapping;

  /**
   * Mapping between rwadef 4's {@link DataType} class and and OAS3's associated {@link Schema} class.
   */
  private final Map<Class<?>, SchemaConverter<? extends Schema, ? extends DataType>> rwadef4ConvertersMapping;
  /**
   * Off by default; when true, convertFromRwadef4ToOAS3 adds a section extension to schemas of
   * root types whose section name resolves.
   */
  private boolean talendExtensions = false;

  /**
   * Private, so instances come only from Builder.build; the builder's maps are stored by reference
   * without copying.
   */
  private SchemaMapper(Map<Class<?>, SchemaConverter<? extends Schema, ? extends DataType>> oas3ConvertersMapping,
                       Map<Class<?>, SchemaConverter<? extends Schema, ? extends DataType>> rwadef4ConvertersMapping) {
    this.oas3ConvertersMapping = oas3ConvertersMapping;
    this.rwadef4ConvertersMapping = rwadef4ConvertersMapping;
  }

  /**
   * Returns void, so it cannot be chained; it affects every later convertFromRwadef4ToOAS3 call on
   * this instance.
   */
  public void talendExtensions(boolean talendExtensions) {
    this.talendExtensions = talendExtensions;
  }

  /**
   * Convert to a definition version 4 {@link DataType} from an OAS 3 {@link Schema}.
   *
   * @param oas3Schema                  The schema to map.
   * @param schemaFunctionalPath        The functional path of that data type within the OAS3 definition, for error reporting.
   * @param dataTypeDeclarationLocation Where is the data type declared in the RWADef (inline or user defined).
   * @return A {@link TranslationResult} of definition version 4 {@link DataType} and associated messages.
   */
  public <S extends Schema> TranslationResult<DataType> convertFromOAS3ToRwadef4(S oas3Schema,
                                                                                 ElementPath schemaFunctionalPath,
                                                                                 DataTypeDeclarationLocation dataTypeDeclarationLocation) {
    TranslationResult<DataType> schemaTranslation;
    // A schema with a $ref bypasses the converters and becomes a ReferenceDataType whose type is
    // the raw $ref string, e.g. "#/components/schemas/Pet".
    if (Objects.isNull(oas3Schema.get$ref())) {
      // HashMap lookup uses the exact runtime class, so a Schema subclass with no registration of
      // its own finds nothing, even if its superclass is registered.
      SchemaConverter<S, DataType> schemaConverter = (SchemaConverter<S, DataType>) this.oas3ConvertersMapping.get(oas3Schema.getClass());
      // A missing converter throws a NullPointerException naming the class; it does not produce a
      // translation message.
      Objects.requireNonNull(schemaConverter,
                             "No schema converter registered for OAS 3 schema type : " +
                             oas3Schema.getClass().getSimpleName());
      schemaTranslation = schemaConverter.convertFromOAS3ToRwadef4(
          this, oas3Schema, schemaFunctionalPath, dataTypeDeclarationLocation);
    } else {
      ReferenceDataType rwadef4Reference = new ReferenceDataType().type(oas3Schema.get$ref());
      schemaTranslation = TranslationResult.of(rwadef4Reference);
    }
    // Name and description are set after the converter runs, for references too, using the OAS3
    // schema's values.
    DataType rwadef4DataType = schemaTranslation.getResult()
        .name(oas3Schema.getName())
        .description(oas3Schema.getDescription());
    // The single OAS3 example becomes one rwadef4 Example attached to the data type; without an
    // example nothing is attached.
    if (Objects.nonNull(oas3Schema.getExample())) {
      Example rwadef4Example = new Example().value(oas3Schema.getExample());
      rwadef4DataType.attachExample(rwadef4Example);
    }
    // Rebuilt to carry the converter's messages; for a $ref the messages come from the freshly
    // created result.
    return TranslationResult.of(rwadef4DataType, schemaTranslation.getMessages());
  }

  /**
   * Convert an OAS 3 {@link Schema} entry from a definition version 4 {@link DataType}.
   *
   * @param definition     The definition containing the {@link DataType}
   * @param rwadef4DataType The definition version 4 {@link DataType} to map.
   * @param <T>            Class extending {@link DataType}.
   * @return A {@link TranslationResult} of the map entry and associated messages.
   */
  public <T extends DataType> TranslationResult<Map.Entry<String, Schema>> convertFromRwadef4ToOAS3(
      Definition definition, T rwadef4DataType) {
    // Same exact-class lookup as the other direction, in the rwadef4 map; the unchecked cast
    // assumes the registered converter accepts this data type class.
    SchemaConverter<Schema, T> schemaConverter = (SchemaConverter<Schema, T>) this.rwadef4ConvertersMapping
        .get(rwadef4DataType.getClass());
    Objects.requireNonNull(schemaConverter,
                           "No schema converter registered for RWADef 4 data type : " +
                           rwadef4DataType.getClass().getSimpleName());
    TranslationResult<Schema> schemaTranslationResult = schemaConverter
        .convertFromRwadef4ToOAS3(this, definition, rwadef4DataType);
    Schema schemaResult = schemaTranslationResult.getResult();
    // Only root types, whose parent reference is "#/contract/types", get the extension, and only
    // when a section name resolves; otherwise nothing is added.
    if (talendExtensions) {
      Optional.of(rwadef4DataType)
              .filter(this::isRootType)
              .flatMap(rootDataType -> ReferenceResolver.getResolvedSectionName(schemaTranslationResult,
                                                                                definition,
                                                                                rootDataType))
              .ifPresent(sectionName -> TalendExtensions.addSectionExtensionToSchema(schemaResult, sectionName));
    }

    TranslationResult<Object> inlineExample = getInlineExample(definition, schemaTranslationResult, rwadef4DataType);

    // These setters run after the converter, so they set example, description, writeOnly and
    // readOnly on whatever schema it returned; with no usable example, the result of the empty
    // TranslationResult is what gets converted.
    schemaResult
        .example(ExampleConverter.convertExampleForOas3(schemaResult.getClass(), inlineExample.getResult()))
        .description(rwadef4DataType.description)
        .writeOnly(getWriteOnly(rwadef4DataType.restrictions))
        .readOnly(getReadOnly(rwadef4DataType.restrictions));
    // The key is the rwadef4 name, so mapObjectDataTypeProperties can collect these entries into a
    // name-keyed property map.
    Map.Entry<String, Schema> entry = new AbstractMap.SimpleEntry<>(rwadef4DataType.name, schemaResult);
    // Converter messages come first, then those from example handling.
    return TranslationResult.of(entry)
                            .addMessages(schemaTranslationResult.getMessages())
                            .addMessages(inlineExample.getMessages());
  }

  /**
   * Compares only the parent's JSON reference string; a type nested inside another type has a
   * different parent reference and so is not a root type.
   */
  private boolean isRootType(DataType rwadef4DataType) {
    return "#/contract/types".equals(rwadef4DataType.getParent().getJsonReference());
  }

  /**
   * Returns null instead of false, so the OAS3 readOnly is either true or left unset.
   */
  @Nullable
  private Boolean getReadOnly(Restrictions restrictions) {
    return Restrictions.READ_ONLY == restrictions ? true : null;
  }

  /**
   * Same rule as getReadOnly: true for WRITE_ONLY, otherwise null.
   */
  @Nullable
  private Boolean getWriteOnly(Restrictions restrictions) {
    return Restrictions.WRITE_ONLY == restrictions ? true : null;
  }

  /**
   * Keeps the first resolvable example in the examples map's iteration order. For example, with
   * three entries where the second is a reference that fails to resolve, two values remain: the
   * first is kept and the third is reported as ignored.
   */
  private static TranslationResult<Object> getInlineExample(
      Definition definition,
      TranslationResult<Schema> schemaTranslationResult,
      DataType<?> rwadef4DataType
  ) {
    // Null or empty examples give an empty result with no messages.
    if (EvalUtils.isNullOrEmpty(rwadef4DataType.examples)) {
      return new TranslationResult<>();
    }
    List<Object> inlineExamples = rwadef4DataType.examples.values().stream()
        .map(exampleOrReference -> convertExampleOrReference(schemaTranslationResult, definition, exampleOrReference))
        .filter(Optional::isPresent)
        .map(Optional::get)
        .map(example -> example.value)
        .collect(Collectors.toList());
    // Reached when every entry was a reference that failed to resolve; the result is also empty.
    if (inlineExamples.isEmpty()) {
      return new TranslationResult<>();
    }
    Object firstExample = inlineExamples.get(0);
    TranslationResult<Object> exampleTranslationResult = TranslationResult.of(firstExample);
    // An OAS3 Schema holds one example, so the extra values produce a warning at the data type's
    // functional path, naming the kept value and listing the ignored ones.
    if (inlineExamples.size() > 1) {
      List<Object> ignoredExamples = inlineExamples.stream().skip(1).collect(Collectors.toList());
      exampleTranslationResult.addFieldMessage(
          Rwadef4ToOas3ConversionMessage.MULTIPLE_EXAMPLES,
          rwadef4DataType.getFunctionalPath(),
          Rwadef4ToOas3ConversionMessage.MULTIPLE_EXAMPLES.getCode(),
          ValidationMessage.Type.warning,
          firstExample.toString(), ignoredExamples
      );
    }
    return exampleTranslationResult;
  }

  private static Optional<Example> convertExampleOrReference(
      TranslationResult<?> dataTypeTranslation,
      Definition rwadef4Definition,
      ExampleOrReference exampleOrReference
  ) {
    // Inline examples are returned unchanged.
    if (exampleOrReference instanceof Example) {
      return Optional.of((Example) exampleOrReference);
    } else if (exampleOrReference instanceof ExampleReference) {
      ExampleReference exampleReference = (ExampleReference) exampleOrReference;
      Optional<Example> referenceChain = ReferenceResolver.resolveExampleReference(dataTypeTranslation,
                                                                                   rwadef4Definition,
                                                                                   exampleReference);
      return referenceChain.map(example -> {
        // Allow to override example reference name : example reference ->  other name than example name
        example.name = exampleReference.name;
        return example;
      });
    } else {
      // Any other subclass throws, which aborts the whole conversion.
      throw new UnsupportedOperationException(
          "Unsupported subclass of " + ExampleOrReference.class.getSimpleName() + ": " + exampleOrReference.getClass()
                                                                                                            .getSimpleName());
    }
  }

  /**
   * Collects converters for both directions; registering a class a second time replaces its
   * earlier converter.
   */
  public static class Builder {
    /**
     * Mapping between OAS3's {@link Schema} class and and rwadef 4's associated {@link DataType} class.
     */
    private final Map<Class<?>, SchemaConverter<? extends Schema, ? extends DataType>> oas3ConvertersMapping = new HashMap<>();

    /**
     * Mapping between rwadef 4's {@link DataType} class and and OAS3's associated {@link Schema} class.
     */
    private final Map<Class<?>, SchemaConverter<? extends Schema, ? extends DataType>> rwadef4ConvertersMapping = new HashMap<>();

    /**
     * Lets one converter cover several classes on each side; the two lists can differ in length,
     * and an empty list registers nothing on that side.
     */
    public Builder register(SchemaConverter<? extends Schema, ? extends DataType> dataTypeConverter,
                            List<Class<? extends Schema>> oas3Classes,
                            List<Class<? extends DataType>> rwadef4Classes) {
      oas3Classes.forEach(oas3Class -> this.oas3ConvertersMapping.put(oas3Class, dataTypeConverter));
      rwadef4Classes.forEach(rwadef4Class -> this.rwadef4ConvertersMapping.put(rwadef4Class, dataTypeConverter));
      return this;
    }

    /**
     * Derives the map keys from the converter's generic arguments: index 0 is the Schema class and
     * index 1 the DataType class. The converter's class must bind both arguments concretely for
     * the keys to match real classes.
     */
    public <S extends Schema<?>, T extends DataType<?>> Builder register(SchemaConverter<S, T> dataTypeConverter) {
      Class<?>[] typeArguments = TypeResolver.resolveRawArguments(SchemaConverter.class, dataTypeConverter.getClass());
      this.oas3ConvertersMapping.put(typeArguments[0], dataTypeConverter);
      this.rwadef4ConvertersMapping.put(typeArguments[1], dataTypeConverter);
      return this;
    }

    /**
     * The builder's own maps are handed over, so later register calls on this builder also reach
     * the built mapper.
     */
    public SchemaMapper build() {
      return new SchemaMapper(oas3ConvertersMapping, rwadef4ConvertersMapping);
    }
  }

}

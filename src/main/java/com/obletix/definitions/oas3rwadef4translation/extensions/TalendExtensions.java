package com.obletix.definitions.oas3rwadef4translation.extensions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.obletix.definitions.oas3rwadef4translation.utils.SectionElementComparator;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Section;
import com.obletix.definitions.rwadef4.Text;
import com.obletix.definitions.rwadef4.deserializer.Rwadef4ObjectMapperProvider;
import com.obletix.definitions.rwadef4.jsonreferences.Rwadef4JsonReferences;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.utilitary.StreamUtils;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.servers.Server;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

public class TalendExtensions {

    // Root map of Talend vendor extension in OAS3
    // Vendor extension in OAS 3 must start with 'x-'
    private static final String TALEND_EXTENSIONS_ROOT = "x-talend";

    // Available root and schema children properties for Talend vendor extension
    private static final String TALEND_EXTENSION_SECTION = "section";
    private static final String TALEND_EXTENSION_SECTIONS = "sections";
    private static final String TALEND_EXTENSION_TEXTS = "texts";
    private static final String TALEND_EXTENSION_PUBLICATION_STATE = "isPublished";

    private static final ObjectMapper RWADEF4_OBJECT_MAPPER = Rwadef4ObjectMapperProvider.RWADEF4_OBJECT_MAPPER_PROVIDER.getJsonMapper();

    private static final boolean DEFAULT_PUBLICATION_STATE = true;

    private TalendExtensions() {
    // Hide constructor
    }

    // Methods allowing to extract meaningful data from the Talend OAS vendor extensions
    public static Optional<String> getElementSection(Map<String, Object> oas3Extensions) {
        return getTalendExtensions(oas3Extensions)
                .flatMap(talendExtensions -> getExtension(talendExtensions, TALEND_EXTENSION_SECTION, String.class));
    }

    public static List<Section> getSections(Map<String, Object> oas3Extensions) {
        return StreamUtils.optionalAsStream(getTalendExtensions(oas3Extensions))
                .map(talendExtensions -> getExtensionsCollection(talendExtensions, TALEND_EXTENSION_SECTIONS))
                .flatMap(StreamUtils::optionalAsStream)
                .flatMap(sections ->
                        sections.entrySet().stream())
                .map(sectionEntry ->
                        deserializeSafely(sectionEntry.getValue(), Section.class)
                                .map(section -> section.name(sectionEntry.getKey())))
                .flatMap(StreamUtils::optionalAsStream)
                .collect(Collectors.toList());
    }

    public static List<Text> getTexts(Map<String, Object> oas3Extensions) {
        return StreamUtils.optionalAsStream(getTalendExtensions(oas3Extensions))
                .map(talendExtensions -> getExtensionsCollection(talendExtensions, TALEND_EXTENSION_TEXTS))
                .flatMap(StreamUtils::optionalAsStream)
                .flatMap(texts ->
                        texts.entrySet().stream())
                .map(textEntry ->
                        deserializeSafely(textEntry.getValue(), Text.class))
                .flatMap(StreamUtils::optionalAsStream)
                .collect(Collectors.toList());
    }

    // Methods allowing to write vendor extension from the definitions elements into the OAS 3 extensions
    private static void addSectionsExtension(Map<String, Object> talendExtensions, UuidMap<Section> sections) {
        Map<String, Map<String, String>> sectionsExtensionsMap = sections.values()
                .stream()
                .map(section -> new AbstractMap.SimpleEntry<>(section.name, getSectionObject(section)))
                .collect(StreamUtils.toLinkedHashMap());

        if (!sectionsExtensionsMap.isEmpty()) {
            talendExtensions.put(TALEND_EXTENSION_SECTIONS, sectionsExtensionsMap);
        }
    }

    private static Map<String, String> getSectionObject(Section section) {
        return Optional.ofNullable(section.description)
                .<Map<String, String>>map(description -> ImmutableMap.of("description", description))
                .orElse(Collections.emptyMap());
    }

    private static void addTextsExtension(Definition definition, Map<String, Object> talendExtensions, UuidMap<Text> texts) {
        Map<Text, UUID> textToKeyMap = texts.entrySet()
                .stream()
                .map(textEntry -> new AbstractMap.SimpleEntry<>(textEntry.getValue(), textEntry.getKey()))
                .collect(StreamUtils.toLinkedHashMap());

        Map<UUID, Map<String, String>> textsExtensionsMap = texts.values()
                .stream()
                .sorted(SectionElementComparator.forDefinition(definition))
                .map(textEntry -> new AbstractMap.SimpleEntry<>(textToKeyMap.get(textEntry), getTextObject(definition, textEntry)))
                .collect(StreamUtils.toLinkedHashMap());

        if (!textsExtensionsMap.isEmpty()) {
            talendExtensions.put(TALEND_EXTENSION_TEXTS, textsExtensionsMap);
        }
    }

    private static Map<String, String> getTextObject(Definition definition, Text text) {
        Map<String, String> textObject = new LinkedHashMap<>();
        textObject.put("title", text.title);
        Optional.ofNullable(text.content).ifPresent(textContent -> textObject.put("content", textContent));

        getSectionNameFromReference(definition, text.section).ifPresent(sectionName -> textObject.put(TALEND_EXTENSION_SECTION, sectionName));

        return textObject;
    }

    private static Optional<String> getSectionNameFromReference(Definition definition, String sectionReference) {
        return StreamUtils.optionalAsStream(Optional.ofNullable(sectionReference))
                .map(JsonReference::parse)
                .map(sectionRef -> Rwadef4JsonReferences.resolve(definition, sectionRef))
                .flatMap(StreamUtils::optionalAsStream)
                .map(target -> (Section) target)
                .map(section -> section.name)
                .findFirst();
    }

    // Methods allowing to write vendor extension from the definitions elements into the OAS 3 extensions
    private static Map<String, Object> getExtensionsForSectionReference(String sectionReference) {
        return ImmutableMap.of(TALEND_EXTENSION_SECTION, sectionReference);
    }

    // Generic method extracting an extension
    private static <T> Optional<T> getExtension(Map<String, Object> extensions, String attribute, Class<T> targetType) {
        if (Objects.isNull(extensions)) {
            return Optional.empty();
        }
        Object value = extensions.get(attribute);
        if(Objects.nonNull(value) && targetType.isAssignableFrom(value.getClass())){
            return Optional.of(targetType.cast(value));
        } else {
            return Optional.empty();
        }
    }

    // Generic method extracting a collection from an extension
    private static Optional<Map<String, Object>> getExtensionsCollection(Map<String, Object> oas3Extensions, String attribute) {
        return getExtension(oas3Extensions, attribute, Map.class)
                .map(value -> (Map<String, Object>) value);
    }

    // Get the Talend vendor extensions as a Map<String, Object>
    private static Optional<Map<String,Object>> getTalendExtensions(Map<String, Object> oas3Extensions){
        return getExtensionsCollection(oas3Extensions, TALEND_EXTENSIONS_ROOT);
    }

    private static <T> Optional<T> deserializeSafely(Object object, Class<T> targetType) {
        try {
            return Optional.of(RWADEF4_OBJECT_MAPPER.convertValue(object, targetType));
        } catch (Exception e) {
            return Optional.empty();
        }
    }


    // Methods allowing to add vendor extension in OAS3

    /**
     * Generate a OAS 3 vendor extension named 'x-talend' for root object of the OAS file. Check if the definition contracts has some
     * element of interest to be parsed into this vendor extension.
     * Add something to the root extension only if there are something to add.
     * @param rwadef4Definition
     * @param oas3Definition
     */
    // Root talend extension
    public static void addRootExtensions(Definition rwadef4Definition, OpenAPI oas3Definition) {
        Map<String, Object> rootExtensions = new LinkedHashMap<>();
        addSectionsExtension(rootExtensions, rwadef4Definition.contract.sections);
        addTextsExtension(rwadef4Definition, rootExtensions, rwadef4Definition.contract.texts);
        if (!rootExtensions.isEmpty()) {
            oas3Definition.addExtension(TALEND_EXTENSIONS_ROOT, rootExtensions);
        }
    }

    /**
     * Generate a OAS 3 vendor extension named 'x-talend' for Schemas, giving the description section.
     * @param schema
     * @param sectionName
     */
    public static void addSectionExtensionToSchema(Schema schema, String sectionName) {
        schema.addExtension(TALEND_EXTENSIONS_ROOT, getExtensionsForSectionReference(sectionName));
    }

    /**
     * Generate a OAS 3 vendor extension named 'x-talend' for Paths, giving the description section.
     * @param pathItem
     * @param sectionName
     */
    public static void addSectionExtensionToPathItem(PathItem pathItem, String sectionName) {
        pathItem.addExtension(TALEND_EXTENSIONS_ROOT, getExtensionsForSectionReference(sectionName));
    }

    /**
     * Generate a OAS 3 vendor extension named 'x-talend' for an available server giving the information about it publication state.
     * @param server
     * @param isPublished
     */
    public static void addPublicationStateExtension(Server server, boolean isPublished) {
        Map<String, Object> talendExtension = new HashMap<>();
        talendExtension.put(TALEND_EXTENSION_PUBLICATION_STATE, isPublished);
        server.addExtension(TALEND_EXTENSIONS_ROOT, talendExtension);
    }

    /**
     * Method used to translate from OAS to RWADEF4, by parsing vendor extension if any
     * @param vendorExtensions
     */
    public static boolean  computePublicationStateFromOasTalendExtension(Map<String, Object> vendorExtensions) {
        return getTalendExtension(vendorExtensions)
                .flatMap(TalendExtensions::getPublicationState)
                .orElse(DEFAULT_PUBLICATION_STATE);
    }

    // Get the Talend vendor extension map from the vendor extensions
    private static Optional<Map<String, Object>> getTalendExtension(Map<String, Object> vendorExtensions) {
        return getExtension(vendorExtensions, TALEND_EXTENSIONS_ROOT, Map.class)
                .map(map ->
                    (Map<String, Object>) map);
    }

    private static Optional<Boolean> getPublicationState(Map<String, Object> talendExtensions) {
        return getExtension(talendExtensions, TALEND_EXTENSION_PUBLICATION_STATE, Boolean.class);
    }
}

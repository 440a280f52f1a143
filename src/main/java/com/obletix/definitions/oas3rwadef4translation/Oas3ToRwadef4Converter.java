/*
 * Converts a parsed OpenAPI 3 model into an RWADef 4 definition. Problems with the input do not
 * stop the conversion; they become warnings collected in one shared translation result. The static
 * entry builds a converter that is used once. It converts root extensions, components, info,
 * servers, paths and security in that order, then resolves the references registered along the
 * way, applies deferred file encodings and cleans the definition. Parameters, headers and bodies
 * all pass through one referencable-element conversion. That conversion either produces a
 * reference data type known to the reference registry or converts the schema inline through the
 * schema mapper. Path variables are attached to each resource, while header, query and cookie
 * parameters are merged for each operation.
 */
package com.obletix.definitions.oas3rwadef4translation;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.obletix.common.validation.ValidationMessage.Type;
import com.obletix.definitions.oas3rwadef4translation.extensions.TalendExtensions;
import com.obletix.definitions.oas3rwadef4translation.referencables.Oas3Body;
import com.obletix.definitions.oas3rwadef4translation.referencables.Oas3Header;
import com.obletix.definitions.oas3rwadef4translation.referencables.Oas3Parameter;
import com.obletix.definitions.oas3rwadef4translation.referencables.Oas3ReferencableElement;
import com.obletix.definitions.oas3rwadef4translation.references.FilePropertyEncodingInfo;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceRegistry;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceResolutionResult.InvalidReferenceReason;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceType;
import com.obletix.definitions.oas3rwadef4translation.references.ReferenceUtils;
import com.obletix.definitions.oas3rwadef4translation.references.listeners.ReferenceInMapValidationListener;
import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.ArraySchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.BooleanSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.ComposedSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.DateSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.DateTimeSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.FileSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.IntegerSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.NumberSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.ObjectSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.StringSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.security.Oas3ToRwadef4SecurityMapper;
import com.obletix.definitions.oas3rwadef4translation.utils.Oas3ConvertedParameter;
import com.obletix.definitions.oas3rwadef4translation.utils.Oas3EncodingUtils;
import com.obletix.definitions.oas3rwadef4translation.utils.Oas3ParameterKey;
import com.obletix.definitions.oas3rwadef4translation.utils.Oas3ParameterType;
import com.obletix.definitions.oas3rwadef4translation.utils.ResourcePathVariablesHelper;
import com.obletix.definitions.openapi30.deserializer.OpenApi30References;
import com.obletix.definitions.rwadef4.BaseUrl;
import com.obletix.definitions.rwadef4.Contact;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.License;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.Section;
import com.obletix.definitions.rwadef4.examples.ExampleReference;
import com.obletix.definitions.rwadef4.inliner.ExampleInliner;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseReference;
import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.technical.SectionElement;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.FileDataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.types.StringDataType;
import com.obletix.definitions.rwadef4.utils.Method;
import com.obletix.definitions.rwadef4.utils.Rwadef4ReferenceHelper;
import com.obletix.definitions.rwadef4.validation.RwaDef4Validator;
import com.obletix.definitions.utils.conversion.ConversionMessage;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.PathVariableUtils;
import com.obletix.definitions.utils.utilitary.StreamUtils;
import com.obletix.definitions.utils.validation.Combiner;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.callbacks.Callback;
import io.swagger.v3.oas.models.examples.Example;
import io.swagger.v3.oas.models.headers.Header;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.links.Link;
import io.swagger.v3.oas.models.media.BinarySchema;
import io.swagger.v3.oas.models.media.ByteArraySchema;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.EmailSchema;
import io.swagger.v3.oas.models.media.MapSchema;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.ObjectSchema;
import io.swagger.v3.oas.models.media.PasswordSchema;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.media.StringSchema;
import io.swagger.v3.oas.models.media.UUIDSchema;
import io.swagger.v3.oas.models.parameters.HeaderParameter;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.servers.Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

import static com.google.common.collect.Maps.filterValues;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.BODY_ENCODING_NOT_FILE_PROPERTY;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.BODY_ENCODING_UNKNOWN_PROPERTY;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.BROKEN_EXAMPLE_REFERENCE_WITH_FALLBACK;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.BROKEN_PARAMETER_REFERENCE_REMOVED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.BROKEN_RESPONSE_REFERENCE_WITH_FALLBACK;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.COMPONENT_KEY_AND_NAME_MISMATCH;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.COOKIE_PARAMETER_IGNORED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.EXAMPLE_REFERENCE_IN_COMPONENTS;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.INVALID_REQUEST_BODY_REFERENCE;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.MALFORMED_EXAMPLE_REFERENCE_WITH_FALLBACK;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.MALFORMED_RESPONSE_REFERENCE_WITH_FALLBACK;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.MISSING_TITLE;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.NULL_BODY_IGNORED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.OPERATION_LEVEL_PARAMETER_OVERWRITE;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.OPERATION_SERVERS_IGNORED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.PATH_ITEM_REFERENCE_INLINED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.PATH_SERVER_ADDED_GLOBALLY;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.PATH_VARIABLE_ALREADY_DEFINED_FOR_RESOURCE;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.PATH_VARIABLE_AT_OPERATION_LEVEL_IGNORED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.REFERENCED_COMPONENT_HEADER_WITH_NAME_MISMATCH;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.RELATIVE_PATH_SERVER;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.REQUEST_BODY_COMPONENTS_IGNORED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.REQUEST_BODY_REFERENCE_INLINED;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.RESPONSE_HEADER_COMPONENT_CONFLICTS_WITH_PARAMETER_HEADER_COMPONENT;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.UNSUPPORTED_CALLBACKS_ELEMENT;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.UNSUPPORTED_LINKS_ELEMENT;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.UNSUPPORTED_TAGS_ELEMENT;
import static com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage.UNSUPPORTED_TRACE_HTTP_METHOD;
import static com.obletix.definitions.oas3rwadef4translation.extensions.TalendExtensions.getElementSection;
import static com.obletix.definitions.oas3rwadef4translation.extensions.TalendExtensions.getSections;
import static com.obletix.definitions.oas3rwadef4translation.extensions.TalendExtensions.getTexts;
import static com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation.INLINE;
import static com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation.USER_DEFINED;
import static com.obletix.definitions.oas3rwadef4translation.utils.Oas3ParameterType.COOKIE;
import static com.obletix.definitions.oas3rwadef4translation.utils.Oas3ParameterType.HEADER;
import static com.obletix.definitions.oas3rwadef4translation.utils.Oas3ParameterType.PATH_VARIABLE;
import static com.obletix.definitions.oas3rwadef4translation.utils.Oas3ParameterType.QUERY_PARAMETER;
import static com.obletix.definitions.oas3rwadef4translation.utils.Oas3ResponseStatusHelper.validateResponseStatus;
import static com.obletix.definitions.oas3rwadef4translation.utils.ResponseHeadersHelper.isHeaderEquivalentToParameter;
import static com.obletix.definitions.rwadef4.utils.Rwadef4ReferenceHelper.isComponentReference;
import static com.obletix.definitions.utils.collections.CollectionUtils.forEachIndexed;
import static com.obletix.definitions.utils.utilitary.EvalUtils.isNullOrEmpty;
import static com.obletix.definitions.utils.utilitary.EvalUtils.safeStream;
import static com.obletix.definitions.utils.utilitary.StreamUtils.optionalAsStream;
import static com.obletix.definitions.utils.utilitary.StreamUtils.toLinkedHashMap;
import static java.util.Collections.singletonList;
import static java.util.Optional.ofNullable;

/**
 * This class is responsible of the OAS3 to RWADef 4 translation.
 */
public class Oas3ToRwadef4Converter extends DefinitionConverter<OpenAPI, Definition> {

    /**
     * Functional paths tell the user where a warning belongs. This root path and its Examples
     * child are used only when a component example is itself a $ref.
     */
    private static final ElementPath OAS_COMPONENTS_FUNCTIONAL_PATH = new ElementPath("Components");
    private static final ElementPath OAS_COMPONENTS_EXAMPLES_FUNCTIONAL_PATH = OAS_COMPONENTS_FUNCTIONAL_PATH.resolve("Examples");

    /**
     * True for a media type whose schema is a $ref. Matching bodies are grouped by reference
     * target and the rest are converted inline. The media type must be non-null: convertBodies
     * filters null entries out before the grouping pass and skips them in the inline pass before
     * testing.
     */
    private static final Predicate<MediaType> BODIES_WITH_SCHEMAS_REFERENCE_PREDICATE = mediaType ->
        Objects.nonNull(mediaType.getSchema()) && Objects.nonNull(mediaType.getSchema().get$ref());

    /**
     * Classify wrapped parameters by location. Path variables go to the resource; header, query
     * and cookie parameters are handled per operation. In convertPath a parameter matching neither
     * predicate is not converted at all.
     */
    private static final Predicate<Oas3Parameter> IS_RESOURCE_LEVEL_OAS_PARAMETER =
        parameter -> parameter.getType() == Oas3ParameterType.PATH_VARIABLE;
    private static final Predicate<Oas3Parameter> IS_OPERATION_LEVEL_OAS_PARAMETER =
        parameter -> Arrays.asList(HEADER, QUERY_PARAMETER, COOKIE).contains(parameter.getType());
    /**
     * Same classification for raw swagger parameters, used before wrapping. Matching takes the
     * whole OpenAPI model as well as the parameter.
     */
    private static final BiFunction<OpenAPI, Parameter, Boolean> IS_RESOURCE_LEVEL_PARAMETER = PATH_VARIABLE::matches;
    private static final BiFunction<OpenAPI, Parameter, Boolean> IS_OPERATION_LEVEL_PARAMETER =
        (oasDefinition, oasParameter) -> Stream.of(HEADER, QUERY_PARAMETER, COOKIE)
            .anyMatch(type -> type.matches(oasDefinition, oasParameter));

    /**
     * Compares the name at the referencing site with the referenced header's target name. A
     * difference only adds a warning; the reference data type is still returned.
     */
    private static final BiPredicate<String, String> DOES_HEADER_NAME_AT_REFERENCE_AND_COMPONENT_HEADER_NAME_MISMATCH =
        (referencerName, componentHeaderName) -> !referencerName.equals(componentHeaderName);
    //Map to have the reasons 1/1 with message
    private static final Map<InvalidReferenceReason, ConversionMessage> INVALID_RESPONSE_REFERENCE_MESSAGES =
        ImmutableMap.<InvalidReferenceReason, ConversionMessage>builder()
            .put(InvalidReferenceReason.BROKEN, BROKEN_RESPONSE_REFERENCE_WITH_FALLBACK)
            .put(InvalidReferenceReason.MALFORMED, MALFORMED_RESPONSE_REFERENCE_WITH_FALLBACK)
            .build();

    /**
     * Chooses the warning for an unresolvable example reference by its reason, broken or
     * malformed. It is handed to the listener built in convertAndAttachDataTypeOas3Example
     * together with a fallback example factory.
     */
    private static final Map<InvalidReferenceReason, ConversionMessage> INVALID_EXAMPLE_REFERENCE_MESSAGES =
        ImmutableMap.<InvalidReferenceReason, ConversionMessage>builder()
            .put(InvalidReferenceReason.BROKEN, BROKEN_EXAMPLE_REFERENCE_WITH_FALLBACK)
            .put(InvalidReferenceReason.MALFORMED, MALFORMED_EXAMPLE_REFERENCE_WITH_FALLBACK)
            .build();

    /**
     * Field initializers run in textual order after the superclass constructor, so
     * translationResult already exists here. This registry is also created before schemaMapper and
     * its converters receive it; declaring those fields above this one would hand them null.
     */
    private final ReferenceRegistry referenceRegistry = new ReferenceRegistry(this.translationResult);

    private final OpenAPI oas3Definition;

    /**
     * Encodings aimed at body properties that are references cannot be checked while the
     * referenced type is unresolved. They are queued here during body conversion and applied by
     * applyEncodingsToReferencedFileTypes once references are resolved.
     */
    private final List<FilePropertyEncodingInfo> fileTypesToRegisterOnReusableTypes = new ArrayList<>();

    /**
     * Swagger schema subclasses that are all routed to the string converter and StringDataType, so
     * email, password and UUID schemas become plain strings.
     */
    private static final List<Class<? extends Schema>> OAS3_STRING_TYPES =
        Arrays.asList(StringSchema.class, EmailSchema.class, PasswordSchema.class, UUIDSchema.class);

    /**
     * Some registrations give explicit source schema classes and target data type classes. The
     * object converter lists the base Schema class among its sources, next to ObjectSchema and
     * MapSchema. The object, array and composed converters receive the reference registry so they
     * can record the references they encounter.
     */
    private final SchemaMapper schemaMapper = new SchemaMapper.Builder()
        .register(new StringSchemaConverter(), OAS3_STRING_TYPES, singletonList(StringDataType.class))
        .register(new IntegerSchemaConverter())
        .register(new NumberSchemaConverter())
        .register(new BooleanSchemaConverter())
        .register(new DateSchemaConverter())
        .register(new DateTimeSchemaConverter())
        .register(new ObjectSchemaConverter(referenceRegistry), Arrays.asList(ObjectSchema.class, MapSchema.class, Schema.class),
            singletonList(ObjectDataType.class))
        .register(new ArraySchemaConverter(referenceRegistry))
        .register(new FileSchemaConverter(), Arrays.asList(ByteArraySchema.class, BinarySchema.class), singletonList(FileDataType.class))
        .register(new ComposedSchemaConverter(referenceRegistry))
        .build();

    /**
     * The security mapper writes its warnings into the same translation result as every other
     * step.
     */
    private final Oas3ToRwadef4SecurityMapper securityMapper = new Oas3ToRwadef4SecurityMapper(this.translationResult);

    /**
     * Private, because the registry, the deferred encodings and the result are state for one
     * conversion; convertOAS3IntoRwadef4 creates a fresh instance per call.
     */
    private Oas3ToRwadef4Converter(OpenAPI oas3Definition) {
        super(new TranslationResult<>());
        this.oas3Definition = oas3Definition;
    }

    /**
     * Root extensions are handled first so the sections they declare exist before texts, types and
     * resources look sections up by name. Reference resolution runs only after every element is
     * attached. The deferred encodings resolve references against the finished definition, so the
     * last three steps must keep their order.
     */
    private TranslationResult<Definition> convertDefinition() {
        ElementPath rootFunctionalPath = new ElementPath();
        // The empty definition becomes the result first, so later calls to translationResult.map
        // and getResult work on this same instance.
        Definition definition = translationResult.setResult(Definition.newDefinition()).getResult();

        parseTalendExtensions(definition, oas3Definition);

        ofNullable(oas3Definition.getComponents()).ifPresent(components -> convertComponents(definition, components));

        // A missing info block still yields the name Untitled, with the same missing-title warning
        // as an info block that has no title.
        Optional<Info> oas3DefinitionInfo = ofNullable(oas3Definition.getInfo());
        if (oas3DefinitionInfo.isPresent()) {
            convertInfo(definition, oas3DefinitionInfo.get());
        } else {
            initDefinitionNameAsUntitled(definition);
        }

        List<Server> servers = oas3Definition.getServers();
        // A server list made of exactly one "/" entry is treated like no servers, so it produces
        // neither a base URL nor a relative-URL warning. Any other list is converted entry by
        // entry.
        if (!isNullOrEmpty(servers) && !(servers.size() == 1 && Objects.equals(servers.get(0).getUrl(), "/"))) {
            forEachIndexed(servers, (index, server) -> {
                // Positions are reported one-based, so the first server appears as "Server 1".
                ElementPath serverFunctionalPath = rootFunctionalPath.resolve("Server " + (index + 1));
                TranslationResult<BaseUrl> serverTranslationResult = convertServer(server, serverFunctionalPath);
                // Merges the server's messages into the main result. The combiner attaches a base
                // URL to the definition only when the server produced one.
                this.translationResult.combineWith(
                    Combiner.using((Definition resultDefinition, BaseUrl baseUrl) -> {
                        if (baseUrl == null) { // i.e. the conversion fails while there is already some messages
                            return;
                        }
                        resultDefinition.contract.attachBaseUrl(baseUrl);

                    })
                        .with(serverTranslationResult)
                );
            });
        }

        // Each path item becomes one resource. The resource is attached to the contract before
        // linkSection rewrites its section name into a section reference.
        ofNullable(oas3Definition.getPaths())
            .ifPresent(paths -> paths.entrySet().stream()
                .map(entry -> convertPath(definition, entry.getKey(), entry.getValue()))
                .forEach(resource -> {
                    definition.contract.attachResource(resource);
                    // Link to section
                    linkSection(definition, resource);
                }));

        // Each top-level requirement set maps to at most one SecuredBy entry on the contract; an
        // empty mapping result adds nothing.
        ofNullable(oas3Definition.getSecurity())
            .ifPresent(security -> security.stream()
                .map(securityRequirements -> securityMapper.convertSecurityRequirements(rootFunctionalPath, definition, securityRequirements))
                .forEach(requirement -> addRequirementToSecuredBy(requirement, definition.contract.securedBy)));

        // Tags are not converted; a non-empty list only produces a warning.
        ignoreTags(rootFunctionalPath.resolve("tags"), oas3Definition.getTags());

        // Resolves, against the now complete definition, every reference registered with its
        // listener during the steps above.
        referenceRegistry.resolveAndConvertReferences(definition);
        // Must follow resolution, because it resolves the queued property references against the
        // definition.
        applyEncodingsToReferencedFileTypes();
        RwaDef4Validator.cleanAfterImport(definition);
        return this.translationResult;
    }

    /**
     * Turns a mapped requirement into an entry of the list. An empty optional leaves the list
     * unchanged; any requirement other than NoAuthentication is stored as itself.
     */
    private static void addRequirementToSecuredBy(Optional<SecuredBy> maybeRequirement, List<SecuredBy> securedBy) {
        maybeRequirement.ifPresent(requirement -> {
            if (requirement instanceof SecuredBy.NoAuthentication) {
                securedBy.add(null); // !! Add a <code>null</code> value when no authentication has been chosen !!
            } else {
                securedBy.add(requirement);
            }
        });
    }

    /**
     * A null title falls back to Untitled with a warning. The other fields are copied as they are;
     * license and contact are converted when present and set to null otherwise.
     */
    private void convertInfo(Definition rwadef4Definition, Info oas3Info) {
        if (Objects.isNull(oas3Info.getTitle())) {
            initDefinitionNameAsUntitled(rwadef4Definition);
        } else {
            rwadef4Definition.info.name(oas3Info.getTitle());
        }
        rwadef4Definition.info
            .version(oas3Info.getVersion())
            .description(oas3Info.getDescription())
            .license(ofNullable(oas3Info.getLicense())
                .map(this::convertLicense)
                .orElse(null))
            .contact(ofNullable(oas3Info.getContact())
                .map(this::convertContact)
                .orElse(null))
            .termsOfService(oas3Info.getTermsOfService());
    }

    /**
     * Shared by the missing-info and missing-title cases; the warning always points at the info
     * path.
     */
    private void initDefinitionNameAsUntitled(Definition rwadef4Definition) {
        MISSING_TITLE.addMessage(translationResult, new ElementPath("info"), Type.warning);
        rwadef4Definition.info.name("Untitled");
    }

    private License convertLicense(io.swagger.v3.oas.models.info.License oas3Licence) {
        return new License()
            .name(oas3Licence.getName())
            .url(oas3Licence.getUrl());
    }

    private Contact convertContact(io.swagger.v3.oas.models.info.Contact oas3Contact) {
        return new Contact()
            .name(oas3Contact.getName())
            .email(oas3Contact.getEmail())
            .url(oas3Contact.getUrl());
    }


    private TranslationResult<BaseUrl> convertServer(Server oas3Server, ElementPath functionalElementPath) {
        if (!oas3Server.getUrl().startsWith("http://") && !oas3Server.getUrl().startsWith("https://")) {
            return TranslationResult.<BaseUrl>empty()
                .addFieldMessage(
                    RELATIVE_PATH_SERVER,
                    functionalElementPath,
                    RELATIVE_PATH_SERVER.getCode(),
                    Type.warning,
                    oas3Server.getUrl());
        } else {
            return TranslationResult.of(new BaseUrl()
                .url(oas3Server.getUrl())
                .isPublished(TalendExtensions.computePublicationStateFromOasTalendExtension(oas3Server.getExtensions()))
                .description(oas3Server.getDescription()));
        }
    }

    /**
     * Path-level parameters are validated once. Path variables go onto the resource, and header,
     * query and cookie parameters form a keyed map that every operation starts from. Operations
     * are attached in the fixed order GET, POST, PUT, DELETE, PATCH, OPTIONS, HEAD; a TRACE
     * operation is not converted.
     */
    private Resource convertPath(Definition rwadef4Definition, String path, PathItem oas3PathItem) {
        ElementPath resourceFunctionalPath = new ElementPath(path);

        // A saved reference in the extensions marks a path item reached through a $ref. Its
        // content is converted in place and a warning records the inlining.
        OpenApi30References.getSavedReference(oas3PathItem.getExtensions()).ifPresent(ref ->
            PATH_ITEM_REFERENCE_INLINED.addMessage(this, resourceFunctionalPath, Type.warning)
        );

        // The path item's summary becomes the resource name.
        Resource resource = new Resource()
            .path(path)
            .name(oas3PathItem.getSummary())
            .description(oas3PathItem.getDescription());

        // Broken parameter references are dropped here once. The valid list feeds both the path
        // variables and the operation-level parameters.
        List<Parameter> validPathParameters = safeStream(oas3PathItem.getParameters())
            .filter(parameter -> validateParameter(resourceFunctionalPath, parameter))
            .collect(Collectors.toList());

        //convert path variables from the first OAS3 operation
        //and register them on resource level
        ResourcePathVariablesHelper resourcePathVariablesHelper = convertAndAttachResourcePathVariables(
            resourceFunctionalPath,
            resource,
            oas3PathItem,
            validPathParameters);

        // Keyed so that an operation parameter with the same key can replace the path-level one in
        // convertOperation.
        Map<Oas3ParameterKey, Oas3ConvertedParameter> rwadefOperationLevelParameters = validPathParameters.stream()
            .map(parameter -> Oas3Parameter.wrap(oas3Definition, parameter))
            .filter(IS_OPERATION_LEVEL_OAS_PARAMETER)
            .map(oas3Parameter -> Oas3ConvertedParameter.of(oas3Parameter, convertParameterToDataType(resourceFunctionalPath, oas3Parameter)))
            .collect(toLinkedHashMap(Oas3ConvertedParameter::getKey, Function.identity()));

        // All seven calls share this map and the helper. convertOperation copies the map before
        // adding to it, so an override in one operation does not reach the next.
        convertAndAttachOperation(
            resourceFunctionalPath,
            rwadef4Definition,
            resource,
            Method.GET,
            oas3PathItem.getGet(),
            rwadefOperationLevelParameters, resourcePathVariablesHelper);
        convertAndAttachOperation(
            resourceFunctionalPath,
            rwadef4Definition,
            resource,
            Method.POST,
            oas3PathItem.getPost(),
            rwadefOperationLevelParameters, resourcePathVariablesHelper);
        convertAndAttachOperation(
            resourceFunctionalPath,
            rwadef4Definition,
            resource,
            Method.PUT,
            oas3PathItem.getPut(),
            rwadefOperationLevelParameters, resourcePathVariablesHelper);
        convertAndAttachOperation(
            resourceFunctionalPath,
            rwadef4Definition,
            resource,
            Method.DELETE,
            oas3PathItem.getDelete(),
            rwadefOperationLevelParameters, resourcePathVariablesHelper);
        convertAndAttachOperation(
            resourceFunctionalPath,
            rwadef4Definition,
            resource,
            Method.PATCH,
            oas3PathItem.getPatch(),
            rwadefOperationLevelParameters, resourcePathVariablesHelper);
        convertAndAttachOperation(
            resourceFunctionalPath,
            rwadef4Definition,
            resource,
            Method.OPTIONS,
            oas3PathItem.getOptions(),
            rwadefOperationLevelParameters, resourcePathVariablesHelper);
        convertAndAttachOperation(
            resourceFunctionalPath,
            rwadef4Definition,
            resource,
            Method.HEAD,
            oas3PathItem.getHead(),
            rwadefOperationLevelParameters, resourcePathVariablesHelper);
        // A TRACE operation is not converted; only a warning is recorded.
        if (Objects.nonNull(oas3PathItem.getTrace())) {
            UNSUPPORTED_TRACE_HTTP_METHOD.addMessage(this, resourceFunctionalPath, Type.warning);
        }

        // Path-level servers are not kept on the resource. Each absolute server not already on the
        // contract is added to the definition's base URLs, with a warning. Relative servers keep
        // only their own warning. A URL already present, for example the same server on two path
        // items, is not added again and gets no second warning.
        if (!isNullOrEmpty(oas3PathItem.getServers())) {
            forEachIndexed(oas3PathItem.getServers(), (index, server) -> {
                ElementPath serverFunctionalPath = resourceFunctionalPath.resolve("Server " + (index + 1));
                TranslationResult<BaseUrl> serverTranslationResult = convertServer(server, serverFunctionalPath);
                translationResult.combineMessages(serverTranslationResult);
                // The result is null for a relative server, whose warning was merged on the line
                // above.
                BaseUrl baseUrl = serverTranslationResult.getResult();
                if (baseUrl == null || rwadef4Definition.contract.hasBaseUrl(baseUrl)) {
                    return;
                }
                translationResult.map(definition -> definition.contract.attachBaseUrl(baseUrl));
                PATH_SERVER_ADDED_GLOBALLY.addMessage(translationResult, serverFunctionalPath, Type.warning, baseUrl.url);
            });
        }

        // Only the section name from the extensions is set here. The caller turns it into a
        // section reference after attaching the resource.
        getElementSection(oas3PathItem.getExtensions()).ifPresent(resource::section);

        return resource;
    }

    /**
     * A $ref parameter without an in location cannot be classified, so it is reported as broken
     * and filtered out; every other parameter passes.
     */
    private boolean validateParameter(ElementPath functionalPath, Parameter parameter) {
        if (Objects.nonNull(parameter.get$ref()) && Objects.isNull(parameter.getIn())) {
            BROKEN_PARAMETER_REFERENCE_REMOVED.addMessage(translationResult, functionalPath.resolve("parameters"), Type.warning, parameter.get$ref());
            return false;
        }
        return true;
    }

    /**
     * @return the helper holding the first operation of the path item and the path variables ignored from it
     * <p>
     * The path item is needed since path variables may only be declared on the first operation,
     * not on the path nor on the path item parameters.
     */
    private ResourcePathVariablesHelper convertAndAttachResourcePathVariables(
        ElementPath resourceFunctionalPath,
        Resource resource,
        PathItem oas3PathItem,
        List<Parameter> validPathParameters) {

        // Records the first operation and the path variables it redeclared.
        // ignoreOperationPathVariables later reads both to choose its warnings.
        ResourcePathVariablesHelper resourcePathVariablesHelper = new ResourcePathVariablesHelper();

        // Path-item variables are converted first and keyed by name or reference target name, so
        // they win over same-named variables of the first operation.
        Map<String, DataType<?>> resourcePathVariables = validPathParameters.stream()
            .map(parameter -> Oas3Parameter.wrap(oas3Definition, parameter))
            .filter(IS_RESOURCE_LEVEL_OAS_PARAMETER)
            .map(oas3Parameter -> convertParameterToDataType(resourceFunctionalPath, oas3Parameter))
            .collect(toLinkedHashMap(DataType::getNameOrReferenceTargetName, Function.identity()));

        // Get first OAS3 operation on the resource
        getFirstDefinedOAS3Operation(oas3PathItem).ifPresent(oas3Operation -> {
            resourcePathVariablesHelper.firstResourceOperation = oas3Operation;
            safeStream(oas3Operation.getParameters())
                .filter(parameter -> validateParameter(resourceFunctionalPath, parameter))
                .map(parameter -> Oas3Parameter.wrap(oas3Definition, parameter))
                .filter(IS_RESOURCE_LEVEL_OAS_PARAMETER)
                .forEach(parameter -> {
                    // Example: path "/users/{id}/items/{itemId}", with id on the path item and
                    // both id and itemId on the first operation. The operation's id goes to the
                    // ignored set, while itemId is converted and added to the resource.
                    if (resourcePathVariables.containsKey(parameter.getName())) {
                        resourcePathVariablesHelper.ignoredPathVariablesFromFirstOperation.add(parameter.getName());
                    } else {
                        resourcePathVariables.put(parameter.getName(),
                            convertParameterToDataType(resourceFunctionalPath, parameter));
                    }
                });
        });

        // Any template variable still undeclared gets a plain string type named after it. In the
        // example above, if itemId were declared nowhere, it would become a string path variable,
        // so every {name} in the path ends up on the resource.
        PathVariableUtils.getPathVariableNamesFromPath(resource.path).stream()
            .filter(pathVariableName -> !resourcePathVariables.containsKey(pathVariableName))
            .forEach(pathVariableName -> {
                DataType<?> pathVariable = new StringDataType()
                    .name(pathVariableName);
                resourcePathVariables.put(pathVariableName, pathVariable);
            });
        // Attached in map order: path-item variables, then first-operation additions, then
        // generated strings. The registry is passed so reference data types among them are
        // recorded.
        resourcePathVariables
            .values()
            .forEach(pathVariable ->
                ReferenceUtils.attachDataTypeAndRegisterEventualReference(referenceRegistry, resource.pathVariables, pathVariable));

        return resourcePathVariablesHelper;
    }

    /**
     * Returns the first defined operation of the path item, in this order :
     * 1. get
     * 2. put
     * 3. post
     * 4. delete
     * 5. patch
     * 6. options
     * 7. head
     */
    private Optional<Operation> getFirstDefinedOAS3Operation(PathItem oas3PathItem) {
        // Null entries are skipped, so a path item with no operations gives an empty result and
        // the helper keeps no first operation. This order is separate from the attach order used
        // in convertPath.
        return Stream.of(
            oas3PathItem.getGet(),
            oas3PathItem.getPut(),
            oas3PathItem.getPost(),
            oas3PathItem.getDelete(),
            oas3PathItem.getPatch(),
            oas3PathItem.getOptions(),
            oas3PathItem.getHead()
        ).filter(Objects::nonNull).findFirst();
    }

    /**
     * Does nothing for a null operation, so convertPath can call it for every method
     * unconditionally.
     */
    private void convertAndAttachOperation(
        ElementPath resourceFunctionalPath,
        Definition rwadef4Definition,
        Resource resource,
        Method method,
        Operation oas3Operation,
        Map<Oas3ParameterKey, Oas3ConvertedParameter> operationLevelParametersFromPath,
        ResourcePathVariablesHelper resourcePathVariablesHelper
    ) {
        ofNullable(oas3Operation)
            .map(operation -> convertOperation(
                resourceFunctionalPath,
                rwadef4Definition,
                method,
                operation,
                operationLevelParametersFromPath,
                resourcePathVariablesHelper))
            .ifPresent(resource::attachOperation);
    }

    /**
     * Builds one operation, which the caller attaches to the resource. Parameters, responses,
     * tags, request body and security are converted; callbacks and operation servers are only
     * reported.
     */
    private com.obletix.definitions.rwadef4.Operation convertOperation(
        ElementPath resourceFunctionalPath,
        Definition rwadef4Definition,
        Method method,
        Operation oas3Operation,
        Map<Oas3ParameterKey, Oas3ConvertedParameter> operationLevelParametersFromPath,
        ResourcePathVariablesHelper resourcePathVariablesHelper
    ) {

        // The operation's functional path is the resource path plus the lower-case method name,
        // for example "/pets" followed by "get".
        ElementPath operationFunctionalPath = resourceFunctionalPath.resolve(method.name().toLowerCase());

        com.obletix.definitions.rwadef4.Operation rwadef4Operation = new com.obletix.definitions.rwadef4.Operation()
            .method(method)
            .name(oas3Operation.getSummary())
            .description(oas3Operation.getDescription())
            .operationId(oas3Operation.getOperationId());

        // A null parameter list gives an empty stream; broken references are filtered out as at
        // path level.
        List<Parameter> validOperationParameters = StreamUtils.optionalAsStream(ofNullable(oas3Operation.getParameters()))
            .flatMap(Collection::stream)
            .filter(parameter -> validateParameter(operationFunctionalPath, parameter))
            .collect(Collectors.toList());

        // A copy, so this operation's additions and overrides never change the path-level map
        // shared with the sibling operations.
        Map<Oas3ParameterKey, Oas3ConvertedParameter> operationLevelParameters = new HashMap<>(operationLevelParametersFromPath);
        validOperationParameters.stream()
            .filter(parameter -> IS_OPERATION_LEVEL_PARAMETER.apply(oas3Definition, parameter))
            .map(parameter -> Oas3Parameter.wrap(oas3Definition, parameter))
            .map(oas3Parameter -> Oas3ConvertedParameter.of(oas3Parameter, convertParameterToDataType(operationFunctionalPath, oas3Parameter)))
            .forEach(convertedParameter -> {
                // An operation parameter with the same key as a path-level one replaces it, as
                // OpenAPI allows, and a warning records the overwrite.
                if (operationLevelParameters.containsKey(convertedParameter.getKey())) {
                    OPERATION_LEVEL_PARAMETER_OVERWRITE.addMessage(this, convertedParameter.getFunctionalPath(operationFunctionalPath), Type.warning, convertedParameter.name());
                }
                operationLevelParameters.put(convertedParameter.getKey(), convertedParameter);
            });

        // Parameters are attached only after the merge, so each key yields at most one header or
        // query parameter; cookie parameters only warn.
        operationLevelParameters.values().forEach(parameter -> attachOperationParameter(operationFunctionalPath, rwadef4Operation, parameter));

        // path variables
        ignoreOperationPathVariables(operationFunctionalPath, oas3Operation, resourcePathVariablesHelper);

        // Each status key maps to one response; a null responses object gives none.
        StreamUtils.optionalAsStream(ofNullable(oas3Operation.getResponses())).flatMap(apiResponses -> apiResponses.entrySet().stream())
            .forEach(responseEntry -> convertAndAttachOperationResponse(
                operationFunctionalPath.resolve("responses"),
                rwadef4Operation,
                responseEntry.getKey(),
                responseEntry.getValue()));

        // Tags are copied into a new list rather than sharing the swagger list.
        ofNullable(oas3Operation.getTags()).ifPresent(tags -> rwadef4Operation.tags(new ArrayList<>(tags)));

        ofNullable(oas3Operation.getRequestBody())
            .ifPresent(requestBodyObj -> convertAndAttachRequestBodies(operationFunctionalPath, requestBodyObj, rwadef4Operation.bodies));

        ignoreCallbacks(operationFunctionalPath.resolve("callbacks"), oas3Operation.getCallbacks());

        // Operation-level servers are not converted and only warn, unlike path-level servers,
        // which are added to the definition.
        if (Objects.nonNull(oas3Operation.getServers()) && oas3Operation.getServers().size() > 0) {
            OPERATION_SERVERS_IGNORED.addMessage(this, operationFunctionalPath, Type.warning);
        }

        // A null security list leaves the operation's list untouched. An empty list also adds
        // nothing, since it has no requirements to map.
        if (Objects.nonNull(oas3Operation.getSecurity())) {
            oas3Operation.getSecurity().stream()
                .map(securityRequirements -> securityMapper.convertSecurityRequirements(operationFunctionalPath, rwadef4Definition, securityRequirements))
                .forEach(requirement -> addRequirementToSecuredBy(requirement, rwadef4Operation.securedBy));
        }

        return rwadef4Operation;
    }


    /**
     * Path variables were already merged onto the resource, so this only reports. On any operation
     * other than the first defined one, each path variable is warned as ignored. On the first
     * operation, only names the path item had already declared are warned about.
     */
    private void ignoreOperationPathVariables(
        ElementPath operationFunctionalPath,
        Operation oas3Operation,
        ResourcePathVariablesHelper resourcePathVariablesHelper) {
        safeStream(oas3Operation.getParameters())
            .filter(parameter -> IS_RESOURCE_LEVEL_PARAMETER.apply(oas3Definition, parameter))
            .forEach(pathVariable -> {
                ElementPath pathVariableName = operationFunctionalPath.resolve("pathVariables").resolve(pathVariable.getName());
                if (!resourcePathVariablesHelper.isFirstResourceOperation(oas3Operation)) {
                    PATH_VARIABLE_AT_OPERATION_LEVEL_IGNORED.addMessage(this, pathVariableName, Type.warning);
                } else {
                    if (resourcePathVariablesHelper.ignoredPathVariablesFromFirstOperation.contains(pathVariable.getName())) {
                        PATH_VARIABLE_ALREADY_DEFINED_FOR_RESOURCE.addMessage(this, pathVariableName, Type.warning, pathVariable.getName());
                    }
                }
            });
    }

    /**
     * Path variables and other types never reach the default branch, because the operation-level
     * filters in convertPath and convertOperation keep them out.
     */
    private void attachOperationParameter(ElementPath operationFunctionalPath, com.obletix.definitions.rwadef4.Operation rwadef4Operation, Oas3ConvertedParameter oas3ConvertedParameter) {
        switch (oas3ConvertedParameter.type()) {
            case HEADER:
                ReferenceUtils.attachDataTypeAndRegisterEventualReference(referenceRegistry, rwadef4Operation.headers, oas3ConvertedParameter.dataType());
                break;
            case QUERY_PARAMETER:
                ReferenceUtils.attachDataTypeAndRegisterEventualReference(referenceRegistry, rwadef4Operation.queryParameters, oas3ConvertedParameter.dataType());
                break;
            // Cookie parameters are not attached anywhere; they only produce a warning.
            case COOKIE:
                COOKIE_PARAMETER_IGNORED.addMessage(this, oas3ConvertedParameter.getFunctionalPath(operationFunctionalPath), Type.warning);
                break;
            default:
                throw new IllegalArgumentException("Parameter type '" + oas3ConvertedParameter.type().name() + "' is invalid at operation level");
        }
    }

    /**
     * A non-null status that fails validation drops the whole response; validateResponseStatus
     * adds the warning. A referenced response becomes a ResponseReference resolved later. Its
     * listener writes the resolved or fallback response into the operation's responses map and
     * takes the warning from the reason map.
     */
    private void convertAndAttachOperationResponse(ElementPath operationFunctionalPath, com.obletix.definitions.rwadef4.Operation rwadef4Operation, String oas3Status, ApiResponse oas3Response) {
        ElementPath responseFunctionalPath = operationFunctionalPath.resolve(oas3Status);

        if (Objects.nonNull(oas3Status) && !validateResponseStatus(translationResult, responseFunctionalPath, oas3Status)) {
            return;
        }

        // The reference may come from $ref or from a reference saved in the response's extensions.
        Optional<String> optionalResponseReference = OpenApi30References.getReference(oas3Response.get$ref(), oas3Response.getExtensions());

        if (optionalResponseReference.isPresent()) {
            ResponseReference responseReference = new ResponseReference()
                .status(oas3Status)
                .reference(optionalResponseReference.get());
            rwadef4Operation.attachResponse(responseReference);
            referenceRegistry.registerReferenceToResolve(responseReference, responseReference.reference,
                ReferenceInMapValidationListener.forMap(rwadef4Operation.responses, ReferenceUtils::setResponseReference, ReferenceUtils::createFallbackResponse, INVALID_RESPONSE_REFERENCE_MESSAGES),
                ReferenceType.RESPONSE);
        } else {
            // Inline responses carry no component name.
            convertAndAttachResponse(responseFunctionalPath, null, oas3Status, oas3Response, rwadef4Operation::attachResponse);
        }
    }


    /**
     * Shared by operation responses and component responses. The component name is null for inline
     * responses and the status is null for components. The response is returned so that
     * convertComponents can register it in the registry by name.
     */
    private Response convertAndAttachResponse(ElementPath responseFunctionalPath, String responseName, @Nullable String oas3Status, ApiResponse oas3Response, Consumer<Response> attachMethod) {
        Response inlineResponse = new Response()
            .componentName(responseName)
            .status(oas3Status)
            .description(oas3Response.getDescription());
        convertAndAttachResponseBodies(responseFunctionalPath, inlineResponse, oas3Response);
        // Response headers are referencable, so a $ref header becomes a reference data type; null
        // header entries are skipped.
        convertAndAttachReferencables(responseFunctionalPath.resolve("headers"), oas3Response.getHeaders(),
            headerEntry -> Oas3Header.wrap(headerEntry.getKey(), headerEntry.getValue()), inlineResponse.headers, DataTypeDefinitionLevel.NON_COMPONENT);
        // Links are not converted; a non-empty map only produces a warning.
        ignoreLinks(responseFunctionalPath.resolve("links"), oas3Response.getLinks());
        attachMethod.accept(inlineResponse);
        return inlineResponse;
    }

    /**
     * Shared path for maps of referencable elements such as headers and parameter components. Null
     * values are filtered out, and each entry is wrapped and converted with REFERENCABLE status at
     * the given level. The result goes into the target map. Each functional path is the element's
     * functional name under the parent path.
     */
    private <T> void convertAndAttachReferencables(ElementPath parentFunctionalPath, Map<String, T> oas3Referencables, Function<Entry<String, T>, Oas3ReferencableElement<T>> wrappingFunction, UuidMap<DataType<?>> targetMap, DataTypeDefinitionLevel definitionLevel) {
        optionalAsStream(ofNullable(oas3Referencables))
            .map(referencables -> Maps.filterValues(referencables, Objects::nonNull))
            .flatMap(referencables -> referencables.entrySet().stream())
            .map(wrappingFunction)
            .map(element -> convertReferencableElementToDataType(element, parentFunctionalPath.resolve(element.getFunctionalName()), DataTypeReferencableStatus.REFERENCABLE, definitionLevel))
            .forEach(dataType -> ReferenceUtils.attachDataTypeAndRegisterEventualReference(referenceRegistry, targetMap, dataType));
    }

    /**
     * Response bodies get no description, and false is passed as their required flag.
     */
    private void convertAndAttachResponseBodies(ElementPath responseFunctionalPath, Response rwadef4Response, ApiResponse oas3Response) {
        optionalAsStream(ofNullable(oas3Response.getContent()))
            .flatMap(content -> convertBodies(responseFunctionalPath, content, null, false))
            .forEach(dataType -> ReferenceUtils.attachDataTypeAndRegisterEventualReference(referenceRegistry, rwadef4Response.bodies, dataType));
    }

    /**
     * A referenced request body is used in its resolved form, or dropped with a warning if it does
     * not resolve. The body's description and required flag are passed to every media type of the
     * content.
     */
    private void convertAndAttachRequestBodies(ElementPath parentFunctionalPath, RequestBody requestBody, UuidMap<DataType<?>> bodiesMap) {
        resolveEventualRequestBodyReference(parentFunctionalPath, requestBody).ifPresent(
            resolvedBody -> {
                optionalAsStream(ofNullable(resolvedBody.getContent()))
                    .flatMap(content -> convertBodies(parentFunctionalPath, content, resolvedBody.getDescription(), resolvedBody.getRequired()))
                    .forEach(dataType -> ReferenceUtils.attachDataTypeAndRegisterEventualReference(referenceRegistry, bodiesMap, dataType));
            }
        );
    }

    /**
     * Request body references are never kept as references, because request body components are
     * not converted. A body found by the lookup is used directly, with a warning that it was
     * inlined.
     */
    private Optional<RequestBody> resolveEventualRequestBodyReference(ElementPath parentFunctionalPath, RequestBody requestBody) {
        if (Objects.nonNull(requestBody.get$ref())) {
            Optional<RequestBody> resolvedBody = ReferenceUtils.resolveRequestBodyReference(oas3Definition, requestBody.get$ref());
            if (resolvedBody.isPresent()) {
                REQUEST_BODY_REFERENCE_INLINED.addMessage(this, parentFunctionalPath.resolve("bodies"), Type.warning);
                return resolvedBody;
            } else {
                INVALID_REQUEST_BODY_REFERENCE.addMessage(this, parentFunctionalPath.resolve("bodies"), Type.warning);
                return Optional.empty();
            }
        } else {
            return Optional.of(requestBody);
        }
    }

    private Stream<DataType<?>> convertBodies(
        ElementPath parentFunctionalPath,
        Content oas3Bodies,
        @Nullable String description,
        @Nullable Boolean required) {

        List<DataType<?>> rwadef4Bodies = new ArrayList<>();
        // Null media types are removed for the reference pass only. The inline pass below walks
        // the unfiltered content so it can warn about each null entry at its own index.
        Map<String, MediaType> nonNullBodies = Maps.filterValues(oas3Bodies, Objects::nonNull);

        //references
        Stream.of(nonNullBodies)
            .flatMap(this::groupAndConvertBodiesWithSameReference)
            .forEach(rwadef4Bodies::add);

        //inline
        forEachIndexed(oas3Bodies, (i, mediaType, body) -> {
            // Index i is the entry's position in the content map, including entries handled by the
            // reference pass, so the body paths line up with the listed content.
            ElementPath bodyFunctionalPath = parentFunctionalPath.resolve("bodies", i);
            if (body == null) {
                NULL_BODY_IGNORED.addMessage(this, bodyFunctionalPath, Type.warning);
                return;
            }
            // Referenced bodies were already handled by the grouping pass, so only bodies without
            // a schema $ref are converted here.
            boolean isInlineBody = BODIES_WITH_SCHEMAS_REFERENCE_PREDICATE.negate().test(body);
            if (isInlineBody) {
                // Example: application/json and application/xml referencing the same schema, plus
                // an inline text/plain schema. The result is one reference body with two media
                // types first, then one inline body at index 2.
                DataType<?> inlineBody = convertInlineBody(bodyFunctionalPath, body, description, mediaType, required);
                rwadef4Bodies.add(inlineBody);
            }
        });

        return rwadef4Bodies.stream();
    }

    /**
     * Bodies are NON_REFERENCABLE, so a $ref on the body object itself is not looked at and its
     * schema is converted inline. INLINE_BODY keeps the element name off the type. The description
     * comes from the request body and is null for response bodies.
     */
    private DataType<?> convertInlineBody(ElementPath bodyFunctionalPath, MediaType body, String description, String mediaType, @Nullable Boolean required) {
        Oas3Body oas3Body = Oas3Body.wrap(body, required);
        DataType<?> inlineBody = convertReferencableElementToDataType(oas3Body, bodyFunctionalPath, DataTypeReferencableStatus.NON_REFERENCABLE, DataTypeDefinitionLevel.INLINE_BODY)
            .description(description)
            .addMediaType(mediaType);

        // Encodings are applied only to object bodies, whose properties can be files.
        if (inlineBody instanceof ObjectDataType) {
            addEncodingToFileProperties(bodyFunctionalPath, (ObjectDataType) inlineBody, body);
        }

        return inlineBody;
    }

    /**
     * Reads the encoding map of the media type. For each named property with a content type, the
     * split content types become file types of that property. Entries without a content type are
     * skipped. Unknown property names and non-file properties produce warnings, and reference
     * properties are queued until references are resolved.
     */
    private void addEncodingToFileProperties(ElementPath bodyFunctionalPath, ObjectDataType objectBody, MediaType oas3Body) {
        if (Objects.isNull(oas3Body.getEncoding())) {
            return;
        }

        oas3Body.getEncoding().forEach((propertyName, encoding) -> {
            if (Objects.isNull(encoding.getContentType())) {
                return;
            }

            // Properties are matched by name, taking the first match.
            Optional<DataType<?>> optionalProperty = objectBody.properties
                .values()
                .stream()
                .filter(objectProperty -> objectProperty.name.equals(propertyName))
                .findFirst();

            if (!optionalProperty.isPresent()) {
                BODY_ENCODING_UNKNOWN_PROPERTY.addMessage(this, bodyFunctionalPath, Type.warning, propertyName);
                return;
            }

            // LinkedHashSet drops repeated content types and keeps their listed order.
            Set<String> encodings = new LinkedHashSet<>(Oas3EncodingUtils.splitContentTypes(encoding));
            DataType<?> property = optionalProperty.get();

            // Whether the referenced type is a file is known only after resolution, so the check
            // is deferred instead of warning now.
            if (property instanceof ReferenceDataType) {
                registerReferenceToFileTypeWithEncodings((ReferenceDataType) property, bodyFunctionalPath, propertyName, encodings);
                return;
            }

            if (!property.isFile()) {
                BODY_ENCODING_NOT_FILE_PROPERTY.addMessage(this, bodyFunctionalPath, Type.warning, propertyName);
                return;
            }

            FileDataType fileProperty = (FileDataType) property;
            fileProperty.addAllFileTypes(encodings);
        });
    }

    /**
     * Stores the body path and property name with the reference, because they are out of scope by
     * the time applyEncodingsToReferencedFileTypes runs.
     */
    private void registerReferenceToFileTypeWithEncodings(
        ReferenceDataType filePropertyReference,
        ElementPath bodyFunctionalPath,
        String propertyName,
        Set<String> encodings) {
        FilePropertyEncodingInfo encodingInfo = new FilePropertyEncodingInfo();
        encodingInfo.filePropertyReference = filePropertyReference;
        encodingInfo.bodyFunctionalPath = bodyFunctionalPath;
        encodingInfo.propertyName = propertyName;
        encodingInfo.encodings = encodings;
        fileTypesToRegisterOnReusableTypes.add(encodingInfo);
    }

    /**
     * Apply the encodings collected to the corresponding file types
     */
    private void applyEncodingsToReferencedFileTypes() {
        // Runs after resolveAndConvertReferences. A property reference that cannot be resolved is
        // skipped without a warning. One that resolves to a non-file target warns with the
        // original body path and property name.
        Definition rwadef4Definition = translationResult.getResult();
        fileTypesToRegisterOnReusableTypes.forEach(encodingInfo -> {
            ReferenceResolver.resolveRwadef4Reference(rwadef4Definition, encodingInfo.filePropertyReference).ifPresent(referenceChain -> {
                boolean isTargetAFileProperty = referenceChain.target instanceof FileDataType;
                if (!isTargetAFileProperty) {
                    BODY_ENCODING_NOT_FILE_PROPERTY.addMessage(this, encodingInfo.bodyFunctionalPath, Type.warning, encodingInfo.propertyName);
                    return;
                }

                FileDataType fileProperty = (FileDataType) referenceChain.target;
                fileProperty.addAllFileTypes(encodingInfo.encodings);
            });
        });
    }

    /**
     * Parameters converted here are always referencable and never components. Parameter components
     * go through convertAndAttachReferencables at the COMPONENT level instead.
     */
    private DataType<?> convertParameterToDataType(ElementPath parentFunctionalPath, Oas3Parameter oas3Parameter) {
        return convertReferencableElementToDataType(oas3Parameter, oas3Parameter.getFunctionalPath(parentFunctionalPath), DataTypeReferencableStatus.REFERENCABLE, DataTypeDefinitionLevel.NON_COMPONENT);
    }

    /**
     * Core conversion for parameters, headers and bodies. With REFERENCABLE status, a reference
     * returns a ReferenceDataType at once. Otherwise the schema, or an empty object when there is
     * none, is converted inline. The type then gets examples, description and required, and is
     * named according to the level.
     */
    private DataType<?> convertReferencableElementToDataType(
        Oas3ReferencableElement<?> referencableElement,
        ElementPath elementFunctionalPath,
        DataTypeReferencableStatus referencableStatus,
        DataTypeDefinitionLevel definitionLevel) {

        boolean isComponent = definitionLevel == DataTypeDefinitionLevel.COMPONENT;

        if (referencableStatus == DataTypeReferencableStatus.REFERENCABLE) {
            // Components read only the raw $ref. Other elements also accept a reference saved in
            // their extensions.
            final Optional<String> elementReference =
                isComponent
                    ? ofNullable(referencableElement.get$ref())
                    : OpenApi30References.getReference(referencableElement.get$ref(), referencableElement.getExtensions());

            if (elementReference.isPresent()) {
                final String jsonReference = elementReference.get();
                final String rwadefComponentName = ReferenceUtils.extractRwadefComponentNameFromOAS3Reference(jsonReference).orElse(null);
                // A reference to a component carries no name of its own; any other reference keeps
                // the referring element's name. The component name is set only when the referring
                // element is itself a component entry.
                final ReferenceDataType referenceDataType = (ReferenceDataType) new ReferenceDataType()
                    .name(isComponentReference(jsonReference) ? null : referencableElement.getName())
                    .componentName(isComponent ? referencableElement.getComponentName() : null)
                    .type(jsonReference);
                // The referenced name and the referenced component name both come from the same
                // extraction. Both stay null when no component name can be derived from the
                // reference.
                referenceDataType
                    .referencedDataTypeName(rwadefComponentName)
                    .referencedDataTypeComponentName(rwadefComponentName);

                // Example: a header named X-Trace that references a header component whose target
                // name is X-Request-Id gets a warning naming both, and the reference is still
                // returned.
                if (Rwadef4ReferenceHelper.isHeaderComponentReference(jsonReference)
                    && DOES_HEADER_NAME_AT_REFERENCE_AND_COMPONENT_HEADER_NAME_MISMATCH.test(referencableElement.getName(), referenceDataType.getNameOrReferenceTargetName())) {
                    String componentHeaderName = referenceDataType.getNameOrReferenceTargetName();
                    REFERENCED_COMPONENT_HEADER_WITH_NAME_MISMATCH.addMessage(
                        translationResult, elementFunctionalPath, Type.warning, referencableElement.getName(), componentHeaderName, componentHeaderName);
                }
                return referenceDataType;
            }
        }

        // An element without a schema becomes an empty object type.
        DataType<?> rwadef4DataType = referencableElement.getSchema() == null
            ? new ObjectDataType()
            : convertSchemaToInlineDataType(referencableElement.getSchema(), elementFunctionalPath);

        DataType<?> dataType = convertAndAttachDataTypeExamples(rwadef4DataType, referencableElement.getExamples(), referencableElement.getExample())
            .description(referencableElement.getDescription())
            .required(referencableElement.getRequired());

        // For components, the component key sets both the name and the component name. Example:
        // key userId on a parameter named user_id is named userId, with a key-and-name mismatch
        // warning.
        if (isComponent) {
            dataType
                .componentName(referencableElement.getComponentName())
                .name(referencableElement.getComponentName());

            boolean doesComponentKeyAndNameMismatch = !referencableElement.getComponentName().equals(referencableElement.getName());
            if (doesComponentKeyAndNameMismatch) {
                COMPONENT_KEY_AND_NAME_MISMATCH.addMessage(translationResult, elementFunctionalPath, Type.warning, referencableElement.getComponentName(), referencableElement.getName(), referencableElement.getComponentName());
            }

        } else if (dataType.isNamed() && definitionLevel != DataTypeDefinitionLevel.INLINE_BODY) {
            // Non-component elements take their own name only if the type kind is named; inline
            // bodies stay unnamed.
            dataType.name(referencableElement.getName());

        }
        return dataType;
    }

    /**
     * Inline declaration is used for parameters, headers and bodies; the user-defined variant
     * below is used only for schema components.
     */
    private DataType<?> convertSchemaToInlineDataType(Schema<?> oas3Schema, ElementPath schemaFunctionalPath) {
        return convertSchemaToDataType(oas3Schema, schemaFunctionalPath, INLINE);
    }

    private DataType<?> convertSchemaToUserDefinedDataType(Schema<?> oas3Schema, ElementPath schemaFunctionalPath) {
        return convertSchemaToDataType(oas3Schema, schemaFunctionalPath, USER_DEFINED);
    }

    /**
     * The mapper's messages are merged into the main result, and its data type is returned as it
     * is.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private DataType<?> convertSchemaToDataType(Schema<?> oas3Schema, ElementPath schemaFunctionalPath, DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        TranslationResult<DataType> dataTypeTranslation = schemaMapper.convertFromOAS3ToRwadef4(oas3Schema, schemaFunctionalPath, dataTypeDeclarationLocation);
        translationResult.addMessages(dataTypeTranslation.getMessages());
        return dataTypeTranslation.getResult();
    }

    /**
     * A non-null examples map takes precedence, so the single example value is ignored even when
     * the map is empty. A lone example becomes one unnamed example. The same type is returned so
     * callers can keep chaining setters.
     */
    private DataType<?> convertAndAttachDataTypeExamples(DataType<?> rwadef4DataType, @Nullable Map<String, Example> oas3Examples, @Nullable Object oas3Example) {
        if (oas3Examples != null) {
            oas3Examples.forEach((name, anExample) -> {
                convertAndAttachDataTypeOas3Example(rwadef4DataType, name, anExample);
            });
        } else if (oas3Example != null) {
            com.obletix.definitions.rwadef4.examples.Example rwadef4Example = new com.obletix.definitions.rwadef4.examples.Example()
                .value(oas3Example);
            rwadef4DataType.attachExample(rwadef4Example);
        }
        return rwadef4DataType;
    }

    private void convertAndAttachDataTypeOas3Example(DataType<?> rwadef4DataType, String oas3ExampleName, Example anExample) {
        // A referenced example is registered for later resolution. Its listener writes the
        // resolved or fallback example into the data type's examples map and picks the warning by
        // reason.
        Optional<String> exampleRef = OpenApi30References.getReference(anExample.get$ref(), anExample.getExtensions());
        if (exampleRef.isPresent()) {
            ExampleReference exampleReference = new ExampleReference()
                .name(oas3ExampleName)
                .reference(exampleRef.get());
            rwadef4DataType.attachExample(exampleReference);
            referenceRegistry.registerReferenceToResolve(exampleReference, exampleReference.reference,
                ReferenceInMapValidationListener.forMap(rwadef4DataType.examples, ReferenceUtils::setExampleReference, ReferenceUtils::createFallbackExample, INVALID_EXAMPLE_REFERENCE_MESSAGES),
                ReferenceType.EXAMPLE);
        } else {
            convertAndAttachExample(oas3ExampleName, anExample, rwadef4DataType::attachExample, ExampleDefinitionLevel.NON_COMPONENT);
        }
    }


    /**
     * The description falls back to the summary when it is absent. Component examples are
     * identified by componentName and other examples by name; the given attach method decides
     * where the example goes.
     */
    private void convertAndAttachExample(String exampleName, Example oas3Example, Consumer<com.obletix.definitions.rwadef4.examples.Example> attachMethod, ExampleDefinitionLevel definitionLevel) {

        com.obletix.definitions.rwadef4.examples.Example rwadef4Example = new com.obletix.definitions.rwadef4.examples.Example()
            .description(ofNullable(oas3Example.getDescription()).orElse(oas3Example.getSummary()))
            .value(oas3Example.getValue());

        if (definitionLevel == ExampleDefinitionLevel.COMPONENT) {
            rwadef4Example.componentName(exampleName);
        } else {
            rwadef4Example.name(exampleName);
        }

        attachMethod.accept(rwadef4Example);
    }

    /**
     * Each distinct $ref target yields one ReferenceDataType. It collects every media type using
     * that target and the examples of each of those media types. Because of the HashMap, the
     * groups come back in no particular relation to content order.
     */
    private Stream<ReferenceDataType> groupAndConvertBodiesWithSameReference(Map<String, MediaType> requestBodies) {
        final Map<String, ReferenceDataType> references = new HashMap<>();
        Maps.filterValues(requestBodies, BODIES_WITH_SCHEMAS_REFERENCE_PREDICATE::test).forEach((mediaType, body) -> {
            String reference = body.getSchema().get$ref();
            // The group is created for the first media type with this reference; later media types
            // reuse it.
            references.computeIfAbsent(reference, key -> new ReferenceDataType().type(reference));
            ReferenceDataType referenceDataType = references.get(reference);
            referenceDataType.mediaTypes.add(mediaType);
            convertAndAttachDataTypeExamples(referenceDataType, body.getExamples(), body.getExample());
        });

        return references.values().stream();
    }

    /**
     * Each component kind is converted in a fixed order into the definition's components or
     * contract. Parameter components are split by location into path variables, query parameters
     * and headers. Cookie parameters match none of the three filters and are not converted.
     * Request body components only produce a warning.
     */
    @SuppressWarnings("rawtypes")
    private void convertComponents(Definition rwadef4Definition, Components oas3Components) {

        ElementPath componentsFunctionalPath = new ElementPath("components");

        if (Objects.nonNull(oas3Components.getSchemas())) {
            convertComponentsSchemas(rwadef4Definition, oas3Components.getSchemas());
        }
        if (Objects.nonNull(oas3Components.getParameters())) {
            ElementPath componentsPathVariablesFunctionalPath = componentsFunctionalPath.resolve("pathVariables");
            ElementPath componentsQueryParametersFunctionalPath = componentsFunctionalPath.resolve("queryParameters");
            ElementPath componentsHeadersFunctionalPath = componentsFunctionalPath.resolve("headers");
            convertAndAttachReferencables(componentsPathVariablesFunctionalPath, filterValues(oas3Components.getParameters(), parameter -> Oas3ParameterType.PATH_VARIABLE.matches(oas3Definition, parameter)),
                parameterEntry -> Oas3Parameter.wrapComponent(oas3Definition, parameterEntry.getKey(), parameterEntry.getValue()), rwadef4Definition.components.pathVariables, DataTypeDefinitionLevel.COMPONENT);
            convertAndAttachReferencables(componentsQueryParametersFunctionalPath, filterValues(oas3Components.getParameters(), parameter -> Oas3ParameterType.QUERY_PARAMETER.matches(oas3Definition, parameter)),
                parameterEntry -> Oas3Parameter.wrapComponent(oas3Definition, parameterEntry.getKey(), parameterEntry.getValue()), rwadef4Definition.components.queryParameters, DataTypeDefinitionLevel.COMPONENT);
            convertAndAttachReferencables(componentsHeadersFunctionalPath, filterValues(oas3Components.getParameters(), parameter -> Oas3ParameterType.HEADER.matches(oas3Definition, parameter)),
                parameterEntry -> Oas3Parameter.wrapComponent(oas3Definition, parameterEntry.getKey(), parameterEntry.getValue()), rwadef4Definition.components.headers, DataTypeDefinitionLevel.COMPONENT);
        }
        if (Objects.nonNull(oas3Components.getHeaders())) {
            // Response header components share the headers map with header parameter components,
            // so clashing names are removed first.
            Map<String, Header> responseHeaderComponents = filterResponseHeaderComponentsWhichConflictParameterComponents(oas3Components);
            convertAndAttachReferencables(componentsFunctionalPath, responseHeaderComponents,
                headerEntry -> Oas3Header.wrapComponent(headerEntry.getKey(), headerEntry.getValue()), rwadef4Definition.components.headers, DataTypeDefinitionLevel.COMPONENT);
        }
        if (Objects.nonNull(oas3Components.getResponses())) {
            ElementPath componentsResponsesFunctionalPath = componentsFunctionalPath.resolve("responses");
            // Each component response is registered in the registry by its key after being
            // attached.
            oas3Components.getResponses().forEach(
                (name, response) -> {
                    Response attachedResponse = convertAndAttachResponse(componentsResponsesFunctionalPath.resolve(name), name, null, response, rwadef4Definition.components::attachResponse);
                    referenceRegistry.registerResponseMapping(name, attachedResponse);
                });
        }
        if (Objects.nonNull(oas3Components.getExamples())) {
            // An example component that is itself a reference gets a warning but is still
            // converted from its value, description and summary.
            oas3Components.getExamples().forEach((name, example) -> {
                warnOnComponentReference(example, OAS_COMPONENTS_EXAMPLES_FUNCTIONAL_PATH.resolve(name));
                convertAndAttachExample(name, example, rwadef4Definition.components::attachExample, ExampleDefinitionLevel.COMPONENT);
            });
        }
        if (Objects.nonNull(oas3Components.getRequestBodies())) {
            REQUEST_BODY_COMPONENTS_IGNORED.addMessage(this, componentsFunctionalPath, Type.warning);
        }
        if (Objects.nonNull(oas3Components.getSecuritySchemes())) {
            oas3Components.getSecuritySchemes().entrySet().stream()
                .map(schemeEntry -> securityMapper.convertSecurityScheme(schemeEntry.getKey(), schemeEntry.getValue()))
                .forEach(rwadef4Definition.contract::attachSecurityScheme);
        }
    }

    /**
     * Returns the header components minus any name also used by a header parameter component. An
     * equivalent pair is dropped silently. A differing pair is also recorded in the registry as
     * ignored and reported. Example: headers X-Rate and X-Id plus a header parameter X-Id keeps
     * only X-Rate.
     */
    private Map<String, Header> filterResponseHeaderComponentsWhichConflictParameterComponents(Components oas3Components) {
        // A copy, so the removals below leave the swagger header map intact; the conflict check
        // still reads header definitions from that map.
        Map<String, Header> responseHeaderComponents = new HashMap<>(oas3Components.getHeaders());

        Set<String> headerParameterComponentNames = safeStream(oas3Components.getParameters())
            .filter(parameterEntry -> parameterEntry.getValue().getIn().equals(HEADER.location))
            .map(Map.Entry::getKey)
            .collect(Collectors.toSet());

        Set<String> headerComponentNames = responseHeaderComponents.keySet();

        Sets.intersection(headerParameterComponentNames, headerComponentNames)
            .forEach(nameInConflict -> {
                responseHeaderComponents.remove(nameInConflict);
                Header headerComponent = oas3Components.getHeaders().get(nameInConflict);
                HeaderParameter parameterComponent = (HeaderParameter) oas3Components.getParameters().get(nameInConflict);
                boolean areHeaderAndParameterEquivalent = isHeaderEquivalentToParameter(nameInConflict, headerComponent, parameterComponent);
                if (!areHeaderAndParameterEquivalent) {
                    referenceRegistry.registerResponseHeaderAsIgnoredSinceItConflictsWithParameterHeader(nameInConflict);
                    ElementPath responseHeaderComponentPath = new ElementPath().resolve("components").resolve("headers").resolve(nameInConflict);
                    RESPONSE_HEADER_COMPONENT_CONFLICTS_WITH_PARAMETER_HEADER_COMPONENT.addMessage(
                        this.translationResult, responseHeaderComponentPath, Type.warning, nameInConflict, nameInConflict);
                }
            });

        return responseHeaderComponents;
    }

    private void warnOnComponentReference(Example oas3Example, ElementPath functionalPath) {
        if (oas3Example.get$ref() != null) {
            EXAMPLE_REFERENCE_IN_COMPONENTS.addMessage(this.translationResult, functionalPath, Type.warning);
        }
    }


    /**
     * Each schema component becomes a user-defined contract type named by its key. A section found
     * in its extensions is copied onto the type and linked once the type is attached.
     */
    private void convertComponentsSchemas(Definition rwadef4Definition, Map<String, Schema> oas3Schemas) {
        ElementPath schemasFunctionalPath = rwadef4Definition.contract.types.getFunctionalPath();
        oas3Schemas.forEach((schemaName, value) -> {
            ElementPath schemaFunctionalPath = schemasFunctionalPath.resolve(schemaName);
            DataType<?> rwadef4Type = convertSchemaToUserDefinedDataType(value, schemaFunctionalPath)
                .name(schemaName);

            Optional<String> elementSection = TalendExtensions.getElementSection(value.getExtensions());
            elementSection.ifPresent(rwadef4Type::section);

            ReferenceUtils.attachDataTypeAndRegisterEventualReference(referenceRegistry, rwadef4Definition.contract.types, rwadef4Type);

            // Link to section
            linkSection(rwadef4Definition, rwadef4Type);
        });
    }

    /**
     * Finds the section with the element's section name, creating and attaching one if none
     * exists. The element's section is then replaced by the section's JSON reference, and the
     * element's JSON reference is appended to the section's element order. Elements without a
     * section are left unchanged. Every caller attaches the element first.
     */
    private <T extends SectionElement> void linkSection(Definition rwadef4Definition, T element) {
        if (element.getSection() == null) { // No section
            return;
        }

        String sectionName = element.getSection();
        // Example: two types that both name section Users share one section, whose element order
        // lists both types in conversion order.
        Section section = ReferenceUtils.getSectionByName(rwadef4Definition, sectionName)
            .orElseGet(() -> rwadef4Definition
                .contract
                .sections
                .attachChild(new Section().name(sectionName)));

        element.setSection(section.getJsonReference());
        section.elementOrder.add(element.getJsonReference());
    }

    /**
     * These three checks only report unsupported elements; a null or empty input adds nothing.
     */
    private void ignoreTags(ElementPath parentFunctionalPath, List<io.swagger.v3.oas.models.tags.Tag> tags) {
        if (!isNullOrEmpty(tags)) {
            UNSUPPORTED_TAGS_ELEMENT.addMessage(this, parentFunctionalPath, Type.warning);
        }
    }

    private void ignoreLinks(ElementPath parentFunctionalPath, Map<String, Link> links) {
        if (!isNullOrEmpty(links)) {
            UNSUPPORTED_LINKS_ELEMENT.addMessage(this, parentFunctionalPath, Type.warning);
        }
    }

    private void ignoreCallbacks(ElementPath parentFunctionalPath, Map<String, Callback> callbacks) {
        if (!isNullOrEmpty(callbacks)) {
            UNSUPPORTED_CALLBACKS_ELEMENT.addMessage(this, parentFunctionalPath, Type.warning);
        }
    }

    /**
     * Sections from the root extensions are attached before any text, type or resource is linked,
     * so linkSection finds them by name instead of creating new ones. Each text is attached, then
     * linked.
     */
    private void parseTalendExtensions(Definition rwadef4Definition, OpenAPI oas3Definition) {
        getSections(oas3Definition.getExtensions()).forEach(rwadef4Definition.contract::attachSection);

        getTexts(oas3Definition.getExtensions()).forEach(text -> {
            rwadef4Definition.contract.attachText(text);
            linkSection(rwadef4Definition, text);
        });
    }

    /**
     * The only public entry. Each call runs a fresh converter, then inlines the example component
     * references of the resulting definition.
     */
    public static TranslationResult<Definition> convertOAS3IntoRwadef4(OpenAPI oas3Definition) {
        return new Oas3ToRwadef4Converter(oas3Definition)
            .convertDefinition()
            .map(apiDefinition -> new ExampleInliner().inlineComponentReferences(apiDefinition));
    }


    /**
     * COMPONENT reads only the raw $ref and names types after the component key. NON_COMPONENT
     * also accepts references saved in extensions and uses the element's own name. INLINE_BODY
     * behaves like NON_COMPONENT but leaves the type unnamed.
     */
    private enum DataTypeDefinitionLevel {
        COMPONENT,
        NON_COMPONENT,
        INLINE_BODY
    }

    /**
     * NON_REFERENCABLE skips reference detection completely. It is used for inline bodies, whose
     * schema references are handled by grouping instead.
     */
    private enum DataTypeReferencableStatus {
        REFERENCABLE,
        NON_REFERENCABLE
    }

    /**
     * Sets componentName on component examples and name on all other examples.
     */
    private enum ExampleDefinitionLevel {
        COMPONENT,
        NON_COMPONENT
    }
}

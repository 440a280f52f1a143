/*
 * Converts an RWADEF4 Definition into a swagger-models OpenAPI 3 object and returns it inside a
 * TranslationResult that also collects warnings. The static factories build one converter per call
 * and choose whether extensions are added and whether unpublished base URLs are dropped.
 * convertDefinition fills the OpenAPI object in a fixed order: info, servers, components, root
 * security, schemas, paths, and header components last. The steps share the inherited
 * translationResult, a three-pass RenamingRegistry for parameter-component names, and a
 * HeaderRegistry that response conversion fills and header-component conversion reads. All
 * data-type-to-schema work goes through schemaMapper.
 */
package com.obletix.definitions.oas3rwadef4translation;

import com.google.common.base.Joiner;
import com.obletix.definitions.oas3rwadef4translation.extensions.TalendExtensions;
import com.obletix.definitions.oas3rwadef4translation.oasBrokenApiFixes.OasOperationSetter;
import com.obletix.definitions.oas3rwadef4translation.references.HeaderRegistry;
import com.obletix.definitions.oas3rwadef4translation.references.RwadefReferencePatterns;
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
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.ReferenceDataTypeConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.StringSchemaConverter;
import com.obletix.definitions.oas3rwadef4translation.schemas.converters.TimeDataTypeConverter;
import com.obletix.definitions.oas3rwadef4translation.security.Rwadef4ToOas3SecurityMapper;
import com.obletix.definitions.oas3rwadef4translation.utils.Oas3ParameterType;
import com.obletix.definitions.rwadef4.BaseUrl;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Resource;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.jsonreferences.Rwadef4JsonReferenceMapKeyAdapter;
import com.obletix.definitions.rwadef4.jsonreferences.Rwadef4JsonReferences;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.responses.Response;
import com.obletix.definitions.rwadef4.responses.ResponseOrReference;
import com.obletix.definitions.rwadef4.responses.ResponseReference;
import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.security.SecurityScheme;
import com.obletix.definitions.rwadef4.technical.UuidMap;
import com.obletix.definitions.rwadef4.types.AllofDataType;
import com.obletix.definitions.rwadef4.types.AnyofDataType;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.FileDataType;
import com.obletix.definitions.rwadef4.types.ObjectDataType;
import com.obletix.definitions.rwadef4.types.OneofDataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.rwadef4.types.StringDataType;
import com.obletix.definitions.rwadef4.types.TimeDataType;
import com.obletix.definitions.rwadef4.utils.Method;
import com.obletix.definitions.utils.conversion.DefinitionConverter;
import com.obletix.definitions.utils.conversion.ExampleCloner;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.jsonreferences.JsonReferences;
import com.obletix.definitions.utils.naming.RenamingRegistry;
import com.obletix.definitions.utils.utilitary.CollectionUtils;
import com.obletix.definitions.utils.utilitary.EvalUtils;
import com.obletix.definitions.utils.utilitary.MapEntryUtils;
import com.obletix.definitions.utils.validation.Combiner;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.Paths;
import io.swagger.v3.oas.models.headers.Header;
import io.swagger.v3.oas.models.info.Contact;
import io.swagger.v3.oas.models.info.License;
import io.swagger.v3.oas.models.media.BinarySchema;
import io.swagger.v3.oas.models.media.ByteArraySchema;
import io.swagger.v3.oas.models.media.ComposedSchema;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.EmailSchema;
import io.swagger.v3.oas.models.media.Encoding;
import io.swagger.v3.oas.models.media.MapSchema;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.ObjectSchema;
import io.swagger.v3.oas.models.media.PasswordSchema;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.media.StringSchema;
import io.swagger.v3.oas.models.media.UUIDSchema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.oas.models.responses.ApiResponses;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.servers.Server;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.google.common.collect.Lists.newArrayList;
import static com.obletix.common.validation.ValidationMessage.Type.warning;
import static com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3ConversionMessage.COMPONENT_HEADER_WITH_UNEQUAL_NAMES;
import static com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3ConversionMessage.TOS_MIGRATED;
import static com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3ConversionMessage.UNSUPPORTED_DESCRIPTION_ON_MULTIPLE_BODIES;
import static com.obletix.definitions.oas3rwadef4translation.extensions.TalendExtensions.addSectionExtensionToPathItem;
import static com.obletix.definitions.oas3rwadef4translation.oasBrokenApiFixes.OasSetters.OAS_CONTENT_MEDIATYPE_SETTER;
import static com.obletix.definitions.oas3rwadef4translation.oasBrokenApiFixes.OasSetters.OAS_RESPONSE_HEADER_SETTER;
import static com.obletix.definitions.oas3rwadef4translation.renaming.R4ToOAS3RenamingConflictZone.PARAMETER_COMPONENTS_CONFLICT_ZONE;
import static com.obletix.definitions.oas3rwadef4translation.utils.SectionElementComparator.forDefinition;
import static com.obletix.definitions.rwadef4.references.ReferenceResolver.getResolvedSectionName;
import static com.obletix.definitions.rwadef4.utils.Rwadef4ReferenceHelper.isComponentReference;
import static com.obletix.definitions.rwadef4.utils.Rwadef4ReferenceHelper.isTypeReference;
import static com.obletix.definitions.utils.conversion.GenericConversionMessage.DUPLICATED_NAME;
import static com.obletix.definitions.utils.utilitary.EvalUtils.isNullOrEmpty;
import static com.obletix.definitions.utils.utilitary.StreamUtils.toLinkedHashMap;
import static com.obletix.definitions.utils.utilitary.UrlUtils.isValidHttpUrl;
import static com.obletix.definitions.utils.validation.TranslationResult.EMPTY_MAP_REMOVER;
import static com.obletix.definitions.utils.validation.TranslationResultCollectors.MapOption.DISCARD_NULL_RESULT_ENTRIES;
import static com.obletix.definitions.utils.validation.TranslationResultCollectors.toTranslationResultMap;
import static java.lang.Boolean.FALSE;
import static java.util.Collections.singletonList;
import static java.util.Objects.nonNull;
import static java.util.Optional.ofNullable;

public class Rwadef4ToOas3Converter extends DefinitionConverter<Definition, OpenAPI> {
	/**
	 * OAS3 schema classes that StringSchemaConverter is registered for, paired with
	 * StringDataType, so specialised string schemas such as email or UUID map to the same RWADEF4
	 * string type.
	 */
	private static final List<Class<? extends Schema>> OAS3_STRING_TYPES = Arrays.asList(StringSchema.class,
			EmailSchema.class, PasswordSchema.class, UUIDSchema.class, ByteArraySchema.class, BinarySchema.class);

	/**
	 * The three RWADEF4 combinator types, all handled by one ComposedSchemaConverter against
	 * ComposedSchema.
	 */
	private static final List<Class<? extends DataType>> RWADEF4_COMPOSED_TYPES = Arrays.asList(AllofDataType.class,
			AnyofDataType.class, OneofDataType.class);

	/**
	 * Registrations that pass explicit lists pair OAS3 schema classes with RWADEF4 data types. The
	 * object converter also claims the plain Schema class and MapSchema. The time converter gets
	 * an empty OAS3 list, so it is tied only to TimeDataType. The mapper is an instance field
	 * because the constructor sets its extension flag per converter.
	 */
	private final SchemaMapper schemaMapper = new SchemaMapper.Builder()
			.register(new StringSchemaConverter(), OAS3_STRING_TYPES, Collections.singletonList(StringDataType.class))
			.register(new IntegerSchemaConverter()).register(new NumberSchemaConverter())
			.register(new BooleanSchemaConverter()).register(new DateSchemaConverter())
			.register(new DateTimeSchemaConverter())
			.register(new ObjectSchemaConverter(),
					Arrays.asList(ObjectSchema.class, MapSchema.class, Schema.class),
					Collections.singletonList(ObjectDataType.class))
			.register(new ArraySchemaConverter()).register(new FileSchemaConverter())
			.register(new ComposedSchemaConverter(), Collections.singletonList(ComposedSchema.class),
			          RWADEF4_COMPOSED_TYPES)
			.register(new TimeDataTypeConverter(), Collections.emptyList(),
			          Collections.singletonList(TimeDataType.class))
			.register(new ReferenceDataTypeConverter())
			.build();

	/**
	 * Media-type key used when neither the body nor the contract lists any media types.
	 */
	private static final String OAS_DEFAULT_MEDIATYPE = "*/*";

	/**
	 * Status key of the single response added to operations that declare no responses.
	 */
	private static final String DEFAULT_OAS_RESPONSE_STATUS = "200";

	private static final ElementPath OAS_COMPONENTS_FUNCTIONAL_PATH = new ElementPath("Components");

	/**
	 * Functional path Components/Examples, extended with each example's component name so that
	 * cloning messages point at that example.
	 */
	private static final ElementPath OAS_COMPONENTS_EXAMPLES_FUNCTIONAL_PATH =
			OAS_COMPONENTS_FUNCTIONAL_PATH.resolve("Examples");

	/**
	 * Only file types with at least one declared fileType produce an Encoding entry on a
	 * multipart-style body.
	 */
	private static final Predicate<FileDataType> IS_FILE_DATA_TYPE_WITH_ENCODINGS =
			fileDataType -> !EvalUtils.isNullOrEmpty(fileDataType.fileTypes);

	/**
	 * Converts security schemes and requirements, both root-level and per-operation. It is built
	 * from the same definition in the constructor.
	 */
	private final Rwadef4ToOas3SecurityMapper securityMapper;

	private final Definition definition;

	/**
	 * Renaming happens in three passes. registerNameConflicts records every parameter-like
	 * component name first. convertParameterComponent then computes conflict-free keys.
	 * findNewReferenceToComponent rewrites references to the renamed keys.
	 */
	private final RenamingRegistry renamingRegistry = RenamingRegistry.initializeRenamingRegistry();
	/**
	 * Records the target names of header components referenced from response headers.
	 * convertHeaders emits only those as header components.
	 */
	private final HeaderRegistry headerRegistry = new HeaderRegistry();

	/**
	 * When set, extension data such as root extensions, server publication state and section names
	 * is added to the output.
	 */
	private final boolean hasTalendExtensions;
	/**
	 * When set, convertBaseUrls keeps only base URLs marked as published.
	 */
	private final boolean keepOnlyPublishedEndpoint;

	/**
	 * The constructor is private; each static factory creates a fresh instance, so the registries
	 * and the result never carry over between conversions.
	 */
	private Rwadef4ToOas3Converter(Definition definition, boolean hasTalendExtensions,
			boolean keepOnlyPublishedEndpoint) {
		super(new TranslationResult<>());
		this.definition = definition;
		this.hasTalendExtensions = hasTalendExtensions;
		this.keepOnlyPublishedEndpoint = keepOnlyPublishedEndpoint;
		this.securityMapper = new Rwadef4ToOas3SecurityMapper(definition);
		// The schema mapper must know the extension flag before any type, body, header or
		// parameter schema is converted.
		this.schemaMapper.talendExtensions(hasTalendExtensions);
	}

	private TranslationResult<OpenAPI> convertDefinition() {
		// The OpenAPI object is created first so that root extensions and every later Combiner
		// write into the same instance.
		translationResult.setResult(new OpenAPI());

		if (hasTalendExtensions) {
			TalendExtensions.addRootExtensions(definition, translationResult.getResult());
		}
		// Register component names before converting them
		registerNameConflicts();

		// Each convertX call runs as its link in the chain is built. Components are therefore
		// converted before paths: the second renaming pass has assigned keys to all parameter
		// components before operations request rewritten references. setSchemas runs after
		// setComponents so it can add schemas to the same Components object.
		// removeOasComponentsIfEmpty runs last, so it also sees those schemas.
		translationResult
				.combineWith(Combiner.using(OpenAPI::info).with(convertInfo(definition.info)))
				.combineWith(Combiner.using(OpenAPI::setServers).with(convertBaseUrls()))
				.combineWith(Combiner.using(OpenAPI::setComponents).with(convertComponents()))
				.combineWith(Combiner.using(OpenAPI::setSecurity)
				                     .with(convertSecurityRequirements(definition.contract.securedBy, new ElementPath())))
				.combineWith(Combiner.using(this::setSchemas).with(convertTypes(definition)))
				.combineWith(Combiner.using(OpenAPI::paths).with(convertResources()))
				.map(this::removeOasComponentsIfEmpty);

		// Headers are converted last, as we can only register headers used in response
		// components once we completely processed the definition.
		convertHeaders(definition.components.headers, translationResult.getResult());

		return translationResult;
	}

	/**
	 * Query parameters, headers and path variables all go into the single OAS3
	 * components/parameters map, so they share one conflict zone. Two components both named "id",
	 * one a query parameter and one a path variable, are both registered here. The second pass
	 * then gives one of them a different key.
	 */
	private void registerNameConflicts() {
		definition.components.queryParameters.forEach((key, parameter) -> renamingRegistry
				.firstPassRegisterName(PARAMETER_COMPONENTS_CONFLICT_ZONE, parameter.componentName,
				                       parameter.getJsonReference()));
		definition.components.headers.forEach((key, parameter) -> renamingRegistry
				.firstPassRegisterName(PARAMETER_COMPONENTS_CONFLICT_ZONE, parameter.componentName,
				                       parameter.getJsonReference()));
		definition.components.pathVariables.forEach((key, parameter) -> renamingRegistry
				.firstPassRegisterName(PARAMETER_COMPONENTS_CONFLICT_ZONE, parameter.componentName,
				                       parameter.getJsonReference()));
	}

	/**
	 * With no base URLs the result is empty rather than an empty list. If filtering drops every
	 * URL, the result holds an empty list instead.
	 */
	private TranslationResult<List<Server>> convertBaseUrls() {
		if (definition.contract.baseUrls.isEmpty()) {
			return TranslationResult.empty();
		}
		return TranslationResult.of(definition.contract.baseUrls.values().stream()
		                                                        .filter(this::keepOnlyPublishedEndpointIfNeeded)
		                                                        .map(this::convertBaseUrl)
		                                                        .collect(Collectors.toList()));
	}

	/**
	 * When the flag is off, every base URL is kept regardless of its published state.
	 */
	private boolean keepOnlyPublishedEndpointIfNeeded(BaseUrl baseUrl) {
		if (keepOnlyPublishedEndpoint) {
			return baseUrl.isPublished;
		} else {
			return true;
		}
	}

	private Server convertBaseUrl(BaseUrl baseUrl) {
		// url and description are copied as is; the extension flag additionally records the
		// publication state on the server.
		final Server server = new Server().url(baseUrl.url).description(baseUrl.description);
		if (hasTalendExtensions) {
			TalendExtensions.addPublicationStateExtension(server, baseUrl.isPublished);
		}
		return server;
	}

	@Nullable
	private TranslationResult<List<SecurityRequirement>> convertSecurityRequirements(List<SecuredBy> securedBy,
	                                                                                 ElementPath functionalPath) {
		// An empty securedBy list yields an empty result instead of an empty requirement list.
		// Non-empty lists are mapped by the security mapper under the given functional path.
		if (securedBy.isEmpty()) {
			return TranslationResult.empty();
		}
		return securityMapper.convertSecurityRequirements(securedBy, functionalPath);
	}

	/**
	 * Drops the Components object when all six maps are null or empty. Header components are added
	 * only afterwards by convertHeaders, so they do not count here.
	 */
	private OpenAPI removeOasComponentsIfEmpty(OpenAPI oas3Definition) {
		Components oasComponents = oas3Definition.getComponents();
		if (isNullOrEmpty(oasComponents.getSchemas()) && isNullOrEmpty(oasComponents.getParameters()) &&
				isNullOrEmpty(oasComponents.getResponses()) && isNullOrEmpty(oasComponents.getSecuritySchemes()) &&
				isNullOrEmpty(oasComponents.getExamples()) && isNullOrEmpty(oasComponents.getHeaders())) {
			oas3Definition.setComponents(null);
		}
		return oas3Definition;
	}

	/**
	 * Examples and parameters are combined before responses. Response headers that reference
	 * header components therefore resolve names that the second renaming pass has already computed
	 * while building the parameter map.
	 */
	private TranslationResult<Components> convertComponents() {
		com.obletix.definitions.rwadef4.Components components = definition.components;
		TranslationResult<Components> oas3ComponentsResult = new TranslationResult<>(new Components());
		return oas3ComponentsResult
				.combineWith(Combiner.using(Components::examples).with(convertExamples(components.examples)))
				.combineWith(Combiner.using(Components::parameters).with(convertAllParameters(components)))
				.combineWith(Combiner.using(Components::responses).with(convertResponses(components.responses)))
				.combineWith(Combiner.using(Components::securitySchemes)
				                     .with(convertSecuritySchemes(definition.contract.securitySchemes)));
	}

	/**
	 * Stream.of always receives three streams, in the order query, header, path. reduce with
	 * concat joins them, and the orElse branch is never reached. The streams are lazy, so each
	 * convertParameterComponent call, with its second-pass renaming, runs during this collect.
	 * Entries whose result is null are discarded.
	 */
	private TranslationResult<Map<String, Parameter>> convertAllParameters(
			com.obletix.definitions.rwadef4.Components components) {
		return Stream.of(convertComponentDataTypesToOasParameterEntries(components.queryParameters,
		                                                                Oas3ParameterType.QUERY_PARAMETER),
		                 convertComponentDataTypesToOasParameterEntries(components.headers, Oas3ParameterType.HEADER),
		                 convertComponentDataTypesToOasParameterEntries(components.pathVariables,
		                                                                Oas3ParameterType.PATH_VARIABLE))
		             .reduce(Stream::concat).orElse(Stream.empty()).collect(toTranslationResultMap(DISCARD_NULL_RESULT_ENTRIES))
		             .map(EMPTY_MAP_REMOVER());
	}

	/**
	 * A header component is output only if some response header, in a component or an operation,
	 * referenced it. That reference was registered in headerRegistry during earlier conversion.
	 * The filter compares getNameOrReferenceTargetName, the same kind of name that was registered.
	 * Messages go into translationResult directly, and the map is set on Components without a
	 * Combiner.
	 */
	private void convertHeaders(UuidMap<DataType<?>> headers, OpenAPI oas3Definition) {
		if (headers.isEmpty()) {
			return;
		}
		TranslationResult<Map<String, Header>> headersTranslation = headers
				.values()
				.stream()
				.filter(header -> headerRegistry.isUsedInAResponse(header.getNameOrReferenceTargetName()))
				.map(header -> convertHeaderToOasHeaderEntry(header, HeaderDefinitionLevel.COMPONENT))
				.collect(toTranslationResultMap(DISCARD_NULL_RESULT_ENTRIES))
				.map(EMPTY_MAP_REMOVER());
		translationResult.addMessages(headersTranslation.getMessages());
		oas3Definition.getComponents().setHeaders(headersTranslation.getResult());
	}

	private Stream<TranslationResult<Entry<String, Parameter>>> convertComponentDataTypesToOasParameterEntries(
			UuidMap<DataType<?>> parameters, Oas3ParameterType oasParameterType) {
		// An empty map contributes no entries to the concatenated parameter stream.
		if (parameters.isEmpty()) {
			return Stream.empty();
		}
		// The mapping is lazy and only runs when convertAllParameters collects the stream.
		return parameters
				.values()
				.stream()
				.map(parameterAsDataType -> convertParameterComponent(oasParameterType, parameterAsDataType));
	}

	/**
	 * Examples are keyed by component name. An example whose cloned value is null becomes a null
	 * entry and is discarded by the collector.
	 */
	private TranslationResult<Map<String, io.swagger.v3.oas.models.examples.Example>> convertExamples(
			UuidMap<Example> examples) {
		if (examples.isEmpty()) {
			return TranslationResult.empty();
		}
		return examples.values().stream().map(this::convertExample)
		               .collect(toTranslationResultMap(DISCARD_NULL_RESULT_ENTRIES)).map(EMPTY_MAP_REMOVER());
	}

	/**
	 * Component responses are keyed by component name rather than status; see
	 * convertResponseForComponents.
	 */
	private TranslationResult<Map<String, ApiResponse>> convertResponses(UuidMap<Response> responses) {
		if (responses.isEmpty()) {
			return TranslationResult.empty();
		}
		return responses.values().stream().map(this::convertResponseForComponents)
		                .collect(toTranslationResultMap(DISCARD_NULL_RESULT_ENTRIES)).map(EMPTY_MAP_REMOVER());
	}

	private TranslationResult<Map<String, io.swagger.v3.oas.models.security.SecurityScheme>> convertSecuritySchemes(
			UuidMap<SecurityScheme> securitySchemes) {
		if (securitySchemes.isEmpty()) {
			return TranslationResult.empty();
		}
		return securitySchemes.values().stream().map(securityMapper::convertSecurityScheme)
		                      .collect(toTranslationResultMap(DISCARD_NULL_RESULT_ENTRIES)).map(EMPTY_MAP_REMOVER());
	}

	/**
	 * Inside an operation a response is either a reference, which becomes a $ref-only ApiResponse,
	 * or an inline response keyed by its status code.
	 */
	private TranslationResult<Entry<String, ApiResponse>> convertResponseOrReferenceInOperation(
			ResponseOrReference responseOrReference) {
		if (responseOrReference instanceof ResponseReference) {
			return convertResponseReference((ResponseReference) responseOrReference);
		}
		return convertResponse((Response) responseOrReference, Response::getStatus, ResponseDefinitionLevel.OPERATION);
	}

	/**
	 * The RWADEF4 reference is translated to the matching OAS3 element path. The entry key is the
	 * reference's own status, so one response component can be reused under several status codes.
	 */
	private TranslationResult<Entry<String, ApiResponse>> convertResponseReference(
			ResponseReference responseReference) {
		ElementPath oasElementPath =
				RwadefReferencePatterns.convertRwadefReferenceToOas(
						ElementPath.fromJsonReference(responseReference.reference),
						definition);
		return TranslationResult.ofEntry(responseReference.status,
		                                 new ApiResponse().$ref(oasElementPath.toJsonReference()));
	}

	private TranslationResult<Entry<String, ApiResponse>> convertResponseForComponents(Response response) {
		return convertResponse(response, Response::getComponentName, ResponseDefinitionLevel.COMPONENT);
	}

	/**
	 * keyGetter selects the map key: status for operation responses, component name for component
	 * responses. Headers and bodies are converted and folded in one by one, so their messages
	 * accumulate on the returned result.
	 */
	private TranslationResult<Entry<String, ApiResponse>> convertResponse(Response rwadefResponse,
	                                                                      Function<Response, String> keyGetter,
	                                                                      ResponseDefinitionLevel responseDefinitionLevel) {
		ApiResponse oasResponse = new ApiResponse();
		// A missing description falls back per level. A component uses its componentName. An
		// operation response with status "404" gets "Status 404".
		if (Objects.isNull(rwadefResponse.description)) {
			String fallbackDescription =
					responseDefinitionLevel == ResponseDefinitionLevel.COMPONENT ? rwadefResponse.componentName :
					getResponseDefaultDescription(rwadefResponse.status);
			oasResponse.setDescription(fallbackDescription);
		} else {
			oasResponse.setDescription(rwadefResponse.description);
		}

		TranslationResult<ApiResponse> responseTranslationResult = TranslationResult.of(oasResponse);

		// Converting at RESPONSE level also registers referenced header components in
		// headerRegistry. This decides which header components convertHeaders emits later.
		rwadefResponse.headers
				.values()
				.stream()
				.map(header -> convertHeaderToOasHeaderEntry(header, HeaderDefinitionLevel.RESPONSE))
				.forEach(headerTranslationResult -> responseTranslationResult
						.combineWith(Combiner.using(OAS_RESPONSE_HEADER_SETTER).with(headerTranslationResult)));

		TranslationResult<Content> contentTranslationResult = TranslationResult.of(new Content());

		// One body can yield several media-type entries, one per media type, which flatMap spreads
		// into the same Content.
		rwadefResponse
				.bodies
				.values()
				.stream()
				.flatMap(this::convertBodyToOasMediaTypeEntries)
				.forEach(bodyTranslationResult -> contentTranslationResult
						.combineWith(Combiner.using(OAS_CONTENT_MEDIATYPE_SETTER).with(bodyTranslationResult)));

		// A response without bodies keeps a null content instead of an empty Content object.
		if (!contentTranslationResult.getResult().isEmpty()) {
			responseTranslationResult.combineWith(Combiner.using(ApiResponse::content).with(contentTranslationResult));
		}

		String key = keyGetter.apply(rwadefResponse);
		return responseTranslationResult.toEntryTranslationResult(key);
	}

	private TranslationResult<Entry<String, io.swagger.v3.oas.models.examples.Example>> convertExample(
			Example rwadefExample) {
		// The example value is cloned rather than shared. Cloning messages are reported under
		// Components/Examples/<componentName>.
		TranslationResult<Object> exampleTranslationResult = ExampleCloner.cloneExampleValue(
				OAS_COMPONENTS_EXAMPLES_FUNCTIONAL_PATH.resolve(rwadefExample.componentName),
				rwadefExample.value);
		return exampleTranslationResult.map(clonedExampleValue -> {
			if (clonedExampleValue != null) {
				io.swagger.v3.oas.models.examples.Example oasExample = new io.swagger.v3.oas.models.examples.Example();
				oasExample.setDescription(rwadefExample.description);
				oasExample.setValue(clonedExampleValue);
				return MapEntryUtils.createEntry(rwadefExample.componentName, oasExample);
			}
			// A null cloned value turns into a null entry, which the caller's
			// DISCARD_NULL_RESULT_ENTRIES collector drops.
			return null;
		});
	}

	private TranslationResult<Entry<String, Parameter>> convertParameterComponent(
			Oas3ParameterType oasParameterType, DataType<?> dataType) {
		// Second renaming pass: the key is the conflict-free name that components/parameters will
		// use. The lambda builds the component JSON reference for a candidate name. On a conflict,
		// a DUPLICATED_NAME warning is added at the data type's functional path, naming the
		// original and the replacement name.
		String parameterKey =
				renamingRegistry.secondPassComputeConflictFreeName(
						PARAMETER_COMPONENTS_CONFLICT_ZONE, dataType.componentName, dataType.getJsonReference(),
						componentName -> new ElementPath().resolve("components")
						                                  .resolve("parameters")
						                                  .resolve(componentName)
						                                  .toJsonReference(),
						(conflictingName, conflictFreeName) -> DUPLICATED_NAME
								.addMessage(translationResult, dataType.getFunctionalPath(), warning, conflictingName,
								            conflictFreeName));
		// Path parameters are always marked required, whatever dataType.required holds. Other
		// locations copy the data type's own flag.
		Parameter oasParameter = new Parameter().name(dataType.name).in(oasParameterType.location).description(
				dataType.description)
		                                        .required(oasParameterType == Oas3ParameterType.PATH_VARIABLE ? Boolean.TRUE : dataType.required);

		// A reference data type gets a $ref schema pointing at the translated OAS3 location. No
		// schema conversion runs, so no example is moved onto the parameter.
		if (dataType instanceof ReferenceDataType) {
			ElementPath oasElementPath = RwadefReferencePatterns.convertRwadefReferenceToOas(
					ElementPath.fromJsonReference(dataType.type), definition);
			oasParameter.setSchema(new Schema().$ref(oasElementPath.toJsonReference()));
			return TranslationResult.ofEntry(parameterKey, oasParameter);
		}

		TranslationResult<Map.Entry<String, Schema>> schemaTranslationResult =
				convertNonReferenceDataTypeToOasParameter(dataType, oasParameter);
		// The schema converted by schemaMapper is attached to the parameter when the two results
		// are combined, and the schema result's messages are merged in.
		return TranslationResult.ofEntry(parameterKey, oasParameter)
		                        .combineWith(schemaTranslationResult,
		                                     (parameterEntry, schemaEntry) -> parameterEntry
				                                     .getValue()
				                                     .setSchema(schemaEntry.getValue()));
	}

	/**
	 * Converts an inline parameter of a resource or operation. There are three cases:
	 * non-reference types get an inline schema; references to types get a $ref schema; any other
	 * reference becomes a $ref-only Parameter.
	 */
	private TranslationResult<Parameter> convertDataTypeToOasParameterEntry(
			Oas3ParameterType oasParameterType, DataType<?> dataType) {
		Parameter oasParameter = new Parameter().name(dataType.name).in(oasParameterType.location).description(
				dataType.description)
		                                        .required(oasParameterType == Oas3ParameterType.PATH_VARIABLE ? Boolean.TRUE : dataType.required);
		// Non-reference types follow the same schema-and-example path as parameter components, but
		// the Parameter is returned without a map key.
		if (!(dataType instanceof ReferenceDataType)) {
			TranslationResult<Map.Entry<String, Schema>> schemaTranslationResult =
					convertNonReferenceDataTypeToOasParameter(dataType, oasParameter);
			return TranslationResult.of(oasParameter).combineWith(schemaTranslationResult,
			                                                      (parameter, schemaEntry) -> parameter
					                                                      .setSchema(schemaEntry.getValue()));
		}
		ElementPath oasElementPath = RwadefReferencePatterns.convertRwadefReferenceToOas(
				ElementPath.fromJsonReference(dataType.type), definition);

		// A reference to a type keeps name, location and description, and only the schema becomes
		// a $ref.
		if (isTypeReference(dataType.type)) {
			oasParameter.setSchema(new Schema().$ref(oasElementPath.toJsonReference()));
			return TranslationResult.of(oasParameter);
		}

		// A reference to a component replaces the whole parameter with a bare $ref, so the name,
		// location, description and required flag computed above are not used. Header components
		// are emitted as parameter components too, so header references also point under
		// "parameters".
		Parameter oasParameterReference = new Parameter();
		String rwadefJsonReference = dataType.type;
		String oasJsonReference = findNewReferenceToComponent(rwadefJsonReference, "parameters");
		oasParameterReference.set$ref(oasJsonReference);
		return TranslationResult.of(oasParameterReference);
	}

	@NotNull
	private TranslationResult<Map.Entry<String, Schema>> convertNonReferenceDataTypeToOasParameter(DataType<?> dataType,
	                                                                                                Parameter oasParameter) {
		// The example is moved from the schema up to the parameter and cleared on the schema, so
		// it appears only once. The schema object inside the returned result is modified in place.
		TranslationResult<Map.Entry<String, Schema>> schemaTranslationResult =
				schemaMapper.convertFromRwadef4ToOAS3(definition, dataType);
		Schema schema = schemaTranslationResult.getResult().getValue();
		oasParameter.setExample(schema.getExample());
		schema.setExample(null);
		return schemaTranslationResult;
	}

	/**
	 * At COMPONENT level the map key is the header name, not componentName, so the warning flags
	 * components whose two names differ. A reference to a header component becomes a $ref header.
	 * Any other header, including a reference to a type, goes through schema conversion.
	 */
	private TranslationResult<Map.Entry<String, Header>> convertHeaderToOasHeaderEntry(DataType<?> header,
	                                                                                   HeaderDefinitionLevel definitionLevel) {
		Header oasHeader = new Header();
		oasHeader.setDescription(header.description);
		oasHeader.setRequired(header.required);

		String headerName = header.getNameOrReferenceTargetName();
		String rwadefJsonReference = header.type;
		boolean isReferenceToAHeaderComponent =
				header instanceof ReferenceDataType && isComponentReference(rwadefJsonReference);

		if (definitionLevel == HeaderDefinitionLevel.COMPONENT && !header.componentName.equals(headerName)) {
			COMPONENT_HEADER_WITH_UNEQUAL_NAMES
					.addMessage(translationResult, header.getFunctionalPath(), warning);
		}

		// Only a ReferenceDataType whose reference targets a component takes this branch.
		// References to types fall through to schemaMapper.
		if (isReferenceToAHeaderComponent) {
			Optional<? extends DataType<?>> component =
					Rwadef4JsonReferences.resolve(definition, JsonReference.parse(rwadefJsonReference))
					                     .map(obj -> (DataType<?>) obj);

			// Only response-level use counts. Component-level conversion of the header itself must
			// not mark it as used.
			if (definitionLevel == HeaderDefinitionLevel.RESPONSE) {
				// Register header reference as used in a response.
				component.ifPresent(target -> headerRegistry.registerHeaderAsUsedInAResponse(target.getNameOrReferenceTargetName()));
			}

			// Third renaming pass, under the "headers" fragment.
			String oasJsonReference = findNewReferenceToComponent(rwadefJsonReference, "headers");
			oasHeader.set$ref(oasJsonReference);

			// Assume component is present and not null.
			return TranslationResult.ofEntry(component.get().name, oasHeader);
		}

		// As with parameters, the example is lifted from the schema onto the header and removed
		// from the schema.
		TranslationResult<Map.Entry<String, Schema>> schemaTranslationResult =
				schemaMapper.convertFromRwadef4ToOAS3(definition, header);
		Schema schema = schemaTranslationResult.getResult().getValue();
		oasHeader.setExample(schema.getExample());
		schema.setExample(null);
		return TranslationResult.ofEntry(headerName, oasHeader)
		                        .combineWith(schemaTranslationResult,
		                                     (parameterEntry, schemaEntry) -> parameterEntry
				                                     .getValue()
				                                     .setSchema(schemaEntry.getValue()));
	}

	/**
	 * Resolves the RWADEF4 reference to its target data type, using the map-key adapter to walk
	 * RWADEF4 maps. It throws IllegalArgumentException naming the reference when nothing resolves.
	 * The third renaming pass then returns the JSON reference for the target's possibly renamed
	 * component name under the given fragment.
	 */
	private String findNewReferenceToComponent(String rwadefJsonReference,
	                                           String componentTypeJsonReferenceFragment) {
		DataType<?> rwadefTarget = JsonReferences.resolve(definition, JsonReference.parse(rwadefJsonReference), null,
		                                                  new Rwadef4JsonReferenceMapKeyAdapter())
		                                         .map(uncastTarget -> (DataType<?>) uncastTarget)
		                                         .orElseThrow(() -> new IllegalArgumentException(
				                                         String.format("Can't find reference target for %s",
				                                                       rwadefJsonReference)));

		return renamingRegistry.thirdPassComputeNewJsonReference(rwadefTarget.componentName, rwadefJsonReference,
		                                                         componentName -> new ElementPath()
				                                                         .resolve("components")
				                                                         .resolve(componentTypeJsonReferenceFragment)
				                                                         .resolve(componentName)
				                                                         .toJsonReference());
	}

	/**
	 * Converts one body into one MediaType that holds the schema, the example lifted from the
	 * schema, and encodings for object bodies. Schema messages go straight into translationResult,
	 * because each returned entry result is created without messages.
	 */
	private Stream<TranslationResult<Entry<String, MediaType>>> convertBodyToOasMediaTypeEntries(DataType<?> body) {
		MediaType oasMediaType = new MediaType();
		TranslationResult<Map.Entry<String, Schema>> schemaTranslationResult =
				schemaMapper.convertFromRwadef4ToOAS3(definition, body);
		Schema schema = schemaTranslationResult.getResult().getValue();
		oasMediaType.setSchema(schema);
		oasMediaType.setExample(schema.getExample());
		schema.setExample(null);
		translationResult.combineMessages(schemaTranslationResult);

		if (body instanceof ObjectDataType) {
			Map<String, Encoding> oasEncodings = getOASEncodingsFromRwadef4ObjectBody((ObjectDataType) body);
			if (oasEncodings.size() > 0) {
				oasMediaType.setEncoding(oasEncodings);
			}
		}

		return EvalUtils.firstNonEmpty(body.mediaTypes, definition.contract.mediaTypes)
		                .orElse(singletonList(OAS_DEFAULT_MEDIATYPE))
		                .stream()
		                .map(mediaType -> MapEntryUtils.createEntry(mediaType, oasMediaType))
		                .map(TranslationResult::of);
	}

	/**
	 * Builds one Encoding per top-level property that is a file type with declared fileTypes,
	 * whether inline or reached through a reference. Nested properties are not inspected.
	 */
	private Map<String, Encoding> getOASEncodingsFromRwadef4ObjectBody(ObjectDataType objectDataType) {
		final Map<String, Encoding> encodings = new HashMap<>();

		// Check every direct child of the body
		final Map<String, FileDataType> childFileProperties = objectDataType
				.properties
				.values()
				.stream()
				.filter(property -> property instanceof FileDataType)
				.map(property -> (FileDataType) property)
				.filter(IS_FILE_DATA_TYPE_WITH_ENCODINGS)
				.collect(toLinkedHashMap(DataType::getName, fileProperty -> fileProperty));

		// Reference properties are resolved through their reference chain, and only a FileDataType
		// target with fileTypes counts. These puts run after the direct file properties, so for
		// the same property name the referenced file wins.
		objectDataType.properties
				.values()
				.stream()
				.filter(property -> property instanceof ReferenceDataType)
				.map(property -> (ReferenceDataType) property)
				.forEach(referenceProperty -> ReferenceResolver
						.resolveRwadef4Reference(definition, referenceProperty)
						.filter(referenceChain -> referenceChain.target instanceof FileDataType)
						.map(referenceChain -> (FileDataType) referenceChain.target)
						.filter(IS_FILE_DATA_TYPE_WITH_ENCODINGS)
						.ifPresent(fileProperty -> childFileProperties.put(referenceProperty.getName(), fileProperty)));

		// Create encoding for every matching property
		childFileProperties.forEach((propertyName, fileDataType) -> {
			// fileTypes are joined with commas without spaces, so image/png and image/jpeg become
			// "image/png,image/jpeg".
			final String contentTypes = Joiner.on(",").join(fileDataType.fileTypes);
			final Encoding oasEncoding = new Encoding().contentType(contentTypes);
			encodings.put(propertyName, oasEncoding);
		});
		return encodings;
	}

	/**
	 * An empty schema map leaves Components untouched. Otherwise the schemas are attached to the
	 * existing Components, or to a new one when none exists yet.
	 */
	private void setSchemas(OpenAPI oas3Definition, Map<String, Schema> schemas) {
		if (schemas.isEmpty()) {
			return;
		}
		Components components = ofNullable(oas3Definition.getComponents()).orElse(new Components());
		oas3Definition.setComponents(components.schemas(schemas));
	}

	/**
	 * Types are ordered with the definition's section-element comparator before conversion, so
	 * schemas are collected in that order. Keys come from the schema mapper's entries, and null
	 * results are not discarded here.
	 */
	private TranslationResult<Map<String, Schema>> convertTypes(Definition definition) {
		return definition.contract.types.values()
		                                .stream()
		                                .sorted(forDefinition(definition))
		                                .filter(Objects::nonNull)
		                                .map(dataType -> schemaMapper.convertFromRwadef4ToOAS3(definition, dataType))
		                                .collect(toTranslationResultMap());
	}

	/**
	 * Resources are ordered with the same comparator as types. Each one becomes an entry keyed by
	 * its path, and the collected map is then copied into a Paths object.
	 */
	private TranslationResult<Paths> convertResources() {
		return definition.contract.resources.values()
		                                    .stream()
		                                    .sorted(forDefinition(definition))
		                                    .map(this::convertResource)
		                                    .collect(toTranslationResultMap())
		                                    .map(resultsMap -> {
			                                    Paths paths = new Paths();
			                                    paths.putAll(resultsMap);
			                                    return paths;
		                                    });
	}

	/**
	 * The resource name becomes the PathItem summary. Path variables are attached at path-item
	 * level, so every operation under the path shares them. Each operation is placed on the
	 * PathItem slot for its HTTP method.
	 */
	private TranslationResult<Entry<String, PathItem>> convertResource(Resource resource) {
		TranslationResult<Entry<String, PathItem>> pathItemTranslationResult =
				TranslationResult.ofEntry(resource.path,
				                          new PathItem()
						                          .description(resource.description)
						                          .summary(resource.name));

		// Add path variables
		resource.pathVariables.values()
		                      .stream()
		                      .map(pathVariable -> convertDataTypeToOasParameterEntry(Oas3ParameterType.PATH_VARIABLE,
		                                                                              pathVariable))
		                      .forEach(pathVariableTranslationResult -> pathItemTranslationResult
				                      .combineWith(Combiner.using(this::addPathVariableToPathItem)
				                                           .with(pathVariableTranslationResult)));

		// Compute operations.
		resource.operations.values()
		                   .stream()
		                   .map(this::convertOperation)
		                   .forEach(operationTranslationResult -> pathItemTranslationResult
				                   .combineWith(Combiner.using(this::addOperationToPathItem)
				                                        .with(operationTranslationResult)));
		// The section extension is added only when a section name resolves. getResolvedSectionName
		// reports into translationResult, not into this path item's result.
		if (hasTalendExtensions) {
			getResolvedSectionName(translationResult, definition, resource)
					.ifPresent(sectionName -> addSectionExtensionToPathItem(pathItemTranslationResult.getResult().getValue(),
					                                                        sectionName));
		}
		return pathItemTranslationResult;
	}

	private void addOperationToPathItem(Entry<String, PathItem> pathItemEntry,
	                                    Entry<Method, Operation> operationEntry) {
		// operationEntry's key is the RWADEF4 Method. OasOperationSetter uses it to choose which
		// PathItem operation field receives the operation.
		OasOperationSetter.setOperation(pathItemEntry.getValue(), operationEntry.getValue(), operationEntry.getKey());
	}

	private void addPathVariableToPathItem(Entry<String, PathItem> pathItemEntry,
	                                       Parameter pathVariable) {
		pathItemEntry.getValue().addParametersItem(pathVariable);
	}

	/**
	 * Assembles an Operation and keys the result by the RWADEF4 method. Pieces are added in a
	 * fixed order: request body, security, responses, then query parameters before headers.
	 * Parameters therefore appear in that order in the operation's parameter list.
	 */
	private TranslationResult<Entry<Method, Operation>> convertOperation(
			com.obletix.definitions.rwadef4.Operation operation) {
		Operation oasOperation =
				new Operation().operationId(operation.operationId)
				               .description(operation.description)
				               .summary(operation.name)
				               .tags(isNullOrEmpty(operation.tags) ? null : newArrayList(operation.tags));

		TranslationResult<Operation> operationTranslationResult = TranslationResult.of(oasOperation);

		operationTranslationResult
				.combineWith(Combiner.using(Operation::requestBody)
				                     .with(convertBodiesToRequestBody(operation)))
				.combineWith(Combiner.using(Operation::security)
				                     .with(securityMapper.convertOperationSecurityRequirements(operation)));

		// With no responses, a single "200" response described "Status 200" is added.
		if (operation.responses.isEmpty()) {
			addDefaultResponseToOasOperation(oasOperation);
		} else {
			operation.responses
					.values()
					.stream()
					.map(this::convertResponseOrReferenceInOperation)
					.forEach(responseTranslationResult -> operationTranslationResult
							.combineWith(Combiner.using(this::addResponseToOasOperation)
							                     .with(responseTranslationResult)));
		}

		operation.queryParameters
				.values()
				.stream()
				.map(queryParameter -> convertDataTypeToOasParameterEntry(Oas3ParameterType.QUERY_PARAMETER,
				                                                          queryParameter))
				.forEach(queryParameterTranslationResult -> operationTranslationResult
						.combineWith(Combiner.using(this::addQueryParameterToOperation)
						                     .with(queryParameterTranslationResult)));

		operation.headers
				.values()
				.stream()
				.map(header -> convertDataTypeToOasParameterEntry(Oas3ParameterType.HEADER, header))
				.forEach(headerTranslationResult -> operationTranslationResult
						.combineWith(Combiner.using(this::addHeaderToOperation).with(headerTranslationResult)));

		return operationTranslationResult.toEntryTranslationResult(operation.method);
	}

	/**
	 * Replaces any ApiResponses with a new one holding only the default status entry.
	 */
	private void addDefaultResponseToOasOperation(Operation operation) {
		operation.setResponses(new ApiResponses());

		ApiResponse defaultResponse = new ApiResponse();
		defaultResponse.setDescription(getResponseDefaultDescription(DEFAULT_OAS_RESPONSE_STATUS));
		operation.getResponses().addApiResponse(DEFAULT_OAS_RESPONSE_STATUS, defaultResponse);
	}

	/**
	 * Gets the default response description for a status when none is set in the RWADEF spec.
	 *
	 * @param responseStatus the status
	 * @return the default response description
	 */
	public String getResponseDefaultDescription(String responseStatus) {
		// Also used for response fallback descriptions; status "404" gives "Status 404".
		return "Status " + responseStatus;
	}


	/**
	 * ApiResponses is created lazily on the first response, so an operation keeps a null responses
	 * field until then.
	 */
	private void addResponseToOasOperation(Operation operation, Entry<String, ApiResponse> apiResponseEntry) {
		if (operation.getResponses() == null) {
			operation.responses(new ApiResponses());
		}
		operation.getResponses().addApiResponse(apiResponseEntry.getKey(), apiResponseEntry.getValue());
	}

	/**
	 * RWADEF4 operations can have several bodies, but OAS3 has one requestBody. All bodies' media
	 * types are merged into one Content. The description comes from the first body, and any
	 * description on a later body raises a warning.
	 */
	private TranslationResult<RequestBody> convertBodiesToRequestBody(
			com.obletix.definitions.rwadef4.Operation operation) {
		Collection<DataType<?>> bodies = operation.bodies.values();
		// The request body is required only when every body is required. For [true, false] the
		// reduce gives true&&true=true, then true&&false=false. An empty body list gives FALSE.
		Boolean isRequestBodyRequired =
				bodies.isEmpty() ?
				FALSE :
				bodies.stream()
				      .map(DataType::isRequired)
				      .reduce(true, (seed, isRequired) -> seed && isRequired);

		String firstBodyDescription = CollectionUtils.first(bodies).map(DataType::getDescription).orElse(null);
		// required is set only when true. A false value is stored as null, so the field is left
		// out of the output.
		RequestBody requestBody =
				new RequestBody().description(firstBodyDescription).required(isRequestBodyRequired ? true : null);

		TranslationResult<RequestBody> requestBodyTranslationResult = TranslationResult.of(requestBody);
		requestBodyTranslationResult.combineWith(Combiner.using(RequestBody::content)
		                                                 .with(convertBodiesToContent(bodies)));

		if (bodies.stream().skip(1).map(DataType::getDescription).anyMatch(Objects::nonNull)) {
			requestBodyTranslationResult.addFieldMessage(UNSUPPORTED_DESCRIPTION_ON_MULTIPLE_BODIES,
			                                             operation.bodies.getFunctionalPath(),
			                                             UNSUPPORTED_DESCRIPTION_ON_MULTIPLE_BODIES.getCode(), warning);
		}

		// Without any content the request body becomes null, so the operation gets no requestBody
		// even if a description was set.
		return requestBodyTranslationResult
				.map(finalRequestBody -> finalRequestBody.getContent() == null ? null : finalRequestBody);
	}

	/**
	 * Each body can contribute several media-type keys; all are merged into one Content, and an
	 * empty Content becomes null.
	 */
	private TranslationResult<Content> convertBodiesToContent(Collection<DataType<?>> bodies) {
		TranslationResult<Content> contentTranslationResult = TranslationResult.of(new Content());
		bodies.stream()
		      .flatMap(this::convertBodyToOasMediaTypeEntries)
		      .forEach(mediaTypeEntryResult -> contentTranslationResult
				      .combineWith(Combiner.using(this::addMediaTypeEntryToContent).with(mediaTypeEntryResult)));
		return contentTranslationResult.map(content -> content.isEmpty() ? null : content);
	}


	private void addMediaTypeEntryToContent(Content content, Entry<String, MediaType> mediaTypeEntry) {
		content.addMediaType(mediaTypeEntry.getKey(), mediaTypeEntry.getValue());
	}

	private void addQueryParameterToOperation(Operation operation, Parameter queryParameter) {
		operation.addParametersItem(queryParameter);
	}

	private void addHeaderToOperation(Operation operation, Parameter header) {
		operation.addParametersItem(header);
	}

	@Nullable
	private TranslationResult<io.swagger.v3.oas.models.info.Info> convertInfo(
			@Nullable com.obletix.definitions.rwadef4.Info info) {
		// A missing info block yields a result holding null, with no messages.
		if (info == null) {
			return new TranslationResult<>(null);
		}

		TranslationResult<String> tosTranslationResult = convertTermsOfService(info.termsOfService);
		// A null version is replaced by the empty string. Terms of service come from
		// convertTermsOfService, and its warning is merged into this result.
		return new TranslationResult<>(new io.swagger.v3.oas.models.info.Info().title(info.name)
		                                         .description(info.description)
		                                         .version(info.version == null ? "" : info.version)
		                                         .contact(convertContact(info.contact))
		                                         .license(convertLicense(info.license))
		                                         .termsOfService(tosTranslationResult.getResult()))
				.combineMessages(tosTranslationResult);
	}

	/**
	 * Null or empty input gives null without a message. A valid HTTP URL is kept. Any other text
	 * is dropped with a TOS_MIGRATED warning at the info block's functional path. This relies on
	 * definition.info being non-null, which convertInfo checks before calling.
	 */
	private TranslationResult<String> convertTermsOfService(String rwadef4TermsOfService) {
		if (isNullOrEmpty(rwadef4TermsOfService)) {
			return new TranslationResult<>(null);
		}
		if (isValidHttpUrl(rwadef4TermsOfService)) {
			return new TranslationResult<>(rwadef4TermsOfService);
		} else {
			return new TranslationResult<String>(null)
					.addFieldMessage(TOS_MIGRATED, definition.info.getFunctionalPath(),
					                 TOS_MIGRATED.getCode(), warning);
		}
	}

	@Nullable
	private License convertLicense(@Nullable com.obletix.definitions.rwadef4.License license) {
		// A license without a name is dropped entirely, even if it has a URL.
		return Optional.ofNullable(license)
		               .filter(r4License -> nonNull(r4License.name))
		               .map(r4License -> new License()
				               .name(r4License.name)
				               .url(r4License.url))
		               .orElse(null);
	}

	@Nullable
	private Contact convertContact(@Nullable com.obletix.definitions.rwadef4.Contact contact) {
		// Name, email and URL are copied as is; only a null contact yields null.
		return Optional.ofNullable(contact)
		               .map(r4Contact -> new Contact().name(r4Contact.name).email(r4Contact.email).url(r4Contact.url))
		               .orElse(null);
	}

	/**
	 * Plain conversion: no extensions, and every base URL is kept.
	 */
	public static TranslationResult<OpenAPI> convertRwadef4IntoOAS3(Definition definition) {
		return new Rwadef4ToOas3Converter(definition, false, false).convertDefinition();
	}

	public static TranslationResult<OpenAPI> convertRwadef4IntoOAS3(Definition definition,
	                                                                boolean keepOnlyPublishedEndpoint) {
		return new Rwadef4ToOas3Converter(definition, false, keepOnlyPublishedEndpoint).convertDefinition();
	}

	/**
	 * Same conversion with the extension data added to the root, servers, path items and schemas.
	 */
	public static TranslationResult<OpenAPI> convertRwadef4IntoOAS3WithTalendExtensions(Definition definition) {
		return new Rwadef4ToOas3Converter(definition, true, false).convertDefinition();
	}

	public static TranslationResult<OpenAPI> convertRwadef4IntoOAS3WithTalendExtensions(Definition definition,
	                                                                                    boolean keepOnlyPublishedEndpoint) {
		return new Rwadef4ToOas3Converter(definition, true, keepOnlyPublishedEndpoint).convertDefinition();
	}

	/**
	 * Used for the conversion of Response objects in {@link Components} and in {@link Operation}. It is
	 * used to pick the fallback description when no description has been set.
	 */
	private enum ResponseDefinitionLevel {
		/**
		 * COMPONENT falls back to componentName; OPERATION falls back to "Status " plus the status
		 * code.
		 */
		COMPONENT,
		OPERATION
	}

	/**
	 * Used for the conversion of Header objects in {@link Components} and in {@link Response}. It is
	 * used to build the correct warning when a {@link DataType} with unequal name and componentName is
	 * registered in the {@link Components} section of an RWADEF4.
	 */
	private enum HeaderDefinitionLevel {
		/**
		 * RESPONSE also makes referenced header components count as used in headerRegistry;
		 * COMPONENT enables the unequal-names warning.
		 */
		COMPONENT,
		RESPONSE
	}
}

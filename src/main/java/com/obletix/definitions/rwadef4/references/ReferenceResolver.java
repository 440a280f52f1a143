package com.obletix.definitions.rwadef4.references;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.Section;
import com.obletix.definitions.rwadef4.examples.Example;
import com.obletix.definitions.rwadef4.examples.ExampleReference;
import com.obletix.definitions.rwadef4.jsonreferences.Rwadef4JsonReferences;
import com.obletix.definitions.rwadef4.security.Scope;
import com.obletix.definitions.rwadef4.security.SecuredBy;
import com.obletix.definitions.rwadef4.security.SecurityScheme;
import com.obletix.definitions.rwadef4.technical.DefinitionElement;
import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;
import com.obletix.definitions.rwadef4.technical.SectionElement;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.utils.conversion.GenericConversionMessage;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.jsonreferences.JsonReference;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Resolves the JSON references held by RWADEF4 elements (data types, examples, sections, security requirements).
 */
public final class ReferenceResolver {

    /** Whether a resolution stops at the first target or follows reference data types to the end. */
    public enum RecursivenessOption {
        NON_RECURSIVE,
        RECURSIVE
    }

    private ReferenceResolver() {
    }

    /**
     * The element that the reference data type points at, or empty when its reference leads nowhere.
     */
    public static Optional<ReferenceChain> resolveRwadef4Reference(Definition definition, ReferenceDataType reference) {
        return resolveRwadef4Reference(definition, reference, RecursivenessOption.NON_RECURSIVE);
    }

    /**
     * The element that the reference data type points at; with {@link RecursivenessOption#RECURSIVE}, targets that are
     * reference data types are followed until a target that is not one (a cycle gives empty).
     */
    public static Optional<ReferenceChain> resolveRwadef4Reference(Definition definition, ReferenceDataType reference,
                                                                  RecursivenessOption recursivenessOption) {
        return Optional.ofNullable(reference)
                .flatMap(referenceDataType -> resolve(definition, referenceDataType.type, recursivenessOption));
    }

    /**
     * The element that the supplied JSON reference points at, or empty when it leads nowhere.
     */
    public static Optional<ReferenceChain> resolveRwadef4Reference(Definition definition, Supplier<String> reference) {
        return Optional.ofNullable(reference)
                .flatMap(supplier -> resolve(definition, supplier.get(), RecursivenessOption.NON_RECURSIVE));
    }

    /**
     * A copy (description and value) of the Example the reference points at; a warning is added when it leads nowhere.
     */
    public static Optional<Example> resolveExampleReference(TranslationResult<?> translationResult, Definition definition,
                                                            ExampleReference exampleReference) {
        if (exampleReference == null) {
            return Optional.empty();
        }
        Optional<Example> copy = resolveTarget(definition, exampleReference.reference, Example.class)
                .map(ReferenceResolver::copyExample);
        if (!copy.isPresent()) {
            warnBrokenReference(translationResult, functionalPathOf(exampleReference), exampleReference.reference);
        }
        return copy;
    }

    /**
     * The name of the Section the element belongs to; empty when it has none, or (with a warning) when its reference leads nowhere.
     */
    public static Optional<String> getResolvedSectionName(TranslationResult<?> translationResult, Definition definition,
                                                          SectionElement element) {
        if (element == null || element.getSection() == null) {
            return Optional.empty();
        }
        String sectionReference = element.getSection();
        Optional<Section> section = resolveTarget(definition, sectionReference, Section.class);
        if (!section.isPresent()) {
            warnBrokenReference(translationResult, functionalPathOf(element), sectionReference);
        }
        return section.map(resolvedSection -> resolvedSection.name);
    }

    /**
     * The SecurityScheme the requirement's scheme reference points at; a warning is added when it leads nowhere.
     */
    public static Optional<SecurityScheme> resolveSecuredBy(TranslationResult<?> translationResult, Definition definition,
                                                            SecuredBy securedBy, ElementPath functionalPath) {
        if (securedBy == null) {
            return Optional.empty();
        }
        Optional<SecurityScheme> securityScheme = resolveTarget(definition, securedBy.scheme, SecurityScheme.class);
        if (!securityScheme.isPresent()) {
            warnBrokenReference(translationResult, functionalPath, securedBy.scheme);
        }
        return securityScheme;
    }

    /**
     * The names of the Scopes the requirement's scope references point at, in order; a broken one is skipped with a warning.
     */
    public static List<String> resolveSecuredByScopes(TranslationResult<?> translationResult, Definition definition,
                                                      ElementPath functionalPath, SecuredBy securedBy) {
        if (securedBy == null || securedBy.scopes == null) {
            return new ArrayList<>();
        }
        return securedBy.scopes.stream()
                .map(scopeReference -> {
                    Optional<Scope> scope = resolveTarget(definition, scopeReference, Scope.class);
                    if (!scope.isPresent()) {
                        warnBrokenReference(translationResult, functionalPath, scopeReference);
                    }
                    return scope;
                })
                .filter(Optional::isPresent)
                .map(scope -> scope.get().name)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    private static Optional<ReferenceChain> resolve(Definition definition, String reference,
                                                    RecursivenessOption recursivenessOption) {
        List<String> followedReferences = new ArrayList<>();
        String currentReference = reference;
        while (true) {
            if (currentReference == null || followedReferences.contains(currentReference)) {
                // Nothing to follow, or a cycle.
                return Optional.empty();
            }
            followedReferences.add(currentReference);
            Optional<Object> target = resolveTarget(definition, currentReference, Object.class);
            if (!target.isPresent()) {
                return Optional.empty();
            }
            if (recursivenessOption != RecursivenessOption.RECURSIVE || !(target.get() instanceof ReferenceDataType)) {
                return Optional.of(new ReferenceChain(target.get()));
            }
            currentReference = ((ReferenceDataType) target.get()).type;
        }
    }

    private static <T> Optional<T> resolveTarget(Definition definition, String reference, Class<T> expectedType) {
        return parse(reference)
                .flatMap(jsonReference -> Rwadef4JsonReferences.resolve(definition, jsonReference))
                .filter(expectedType::isInstance)
                .map(expectedType::cast);
    }

    private static Optional<JsonReference> parse(String reference) {
        if (reference == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(JsonReference.parse(reference));
        } catch (IllegalArgumentException e) {
            // A malformed reference leads nowhere.
            return Optional.empty();
        }
    }

    private static Example copyExample(Example example) {
        Example copy = new Example();
        copy.description = example.description;
        copy.value = example.value;
        return copy;
    }

    private static ElementPath functionalPathOf(DefinitionElement element) {
        return element instanceof DefinitionElementChild
                ? ((DefinitionElementChild) element).getFunctionalPath()
                : new ElementPath();
    }

    private static void warnBrokenReference(TranslationResult<?> translationResult, ElementPath functionalPath, String reference) {
        if (translationResult != null) {
            GenericConversionMessage.BROKEN_REFERENCE.addMessage(translationResult,
                    functionalPath == null ? new ElementPath() : functionalPath,
                    ValidationMessage.Type.warning, reference);
        }
    }
}

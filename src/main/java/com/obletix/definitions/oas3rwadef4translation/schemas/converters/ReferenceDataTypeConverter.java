/*
 * Turns a rwadef4 reference type into an OAS3 schema that holds only a $ref to the named schema it
 * points at. The reference is resolved against the whole definition. The resulting JSON reference
 * uses the chain's target name under the OAS3 schemas location from SchemaUtils. The opposite
 * direction is not handled by this converter and always throws.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.oas3rwadef4translation.schemas.DataTypeDeclarationLocation;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaMapper;
import com.obletix.definitions.oas3rwadef4translation.schemas.SchemaUtils;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.rwadef4.references.ReferenceChain;
import com.obletix.definitions.rwadef4.references.ReferenceResolver;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.rwadef4.types.ReferenceDataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import io.swagger.v3.oas.models.media.Schema;

import java.util.Optional;

public class ReferenceDataTypeConverter implements SchemaConverter<Schema<Object>, ReferenceDataType> {

    @Override
    public TranslationResult<ReferenceDataType> convertFromOAS3ToRwadef4(SchemaMapper schemaMapper,
                                                                         Schema<Object> oas3Schema,
                                                                         ElementPath schemaFunctionalPath,
                                                                         DataTypeDeclarationLocation dataTypeDeclarationLocation) {
        // This converter does not read OAS3 references, so calling this method always fails with
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public TranslationResult<Schema<Object>> convertFromRwadef4ToOAS3(SchemaMapper schemaMapper, Definition definition,
                                                                            ReferenceDataType rwadef4DataType) {
        // Resolution with RECURSIVE goes through the definition, so the $ref written below names
        // the chain's target rather than rwadef4DataType itself.
        Optional<ReferenceChain> referenceChain = ReferenceResolver
                .resolveRwadef4Reference(definition, rwadef4DataType, ReferenceResolver.RecursivenessOption.RECURSIVE);
        // An empty chain means the reference could not be resolved, and conversion stops with a
        // RuntimeException rather than returning a message.
        if (!referenceChain.isPresent()) {
            // References should have been validated at parsing step
            throw new RuntimeException("References should have been validated at parsing step");
        }

        String oas3JsonReference = getOas3JsonReferenceToReferenceChainTarget(referenceChain.get());
        // A bare Schema carries only the $ref, with no type or other fields.
        Schema<Object> referenceSchema = new Schema<>();
        referenceSchema.$ref(oas3JsonReference);
        return TranslationResult.of(referenceSchema);
    }

    /**
     * The target is cast to DataType to read its name, which assumes the chain ends on a data
     * type; e.g. a target named Pet gives the schemas reference resolved with Pet.
     */
    private String getOas3JsonReferenceToReferenceChainTarget(ReferenceChain referenceChain) {
        return SchemaUtils.OAS3_SCHEMAS_JSON_REFERENCE
                .resolve(((DataType) referenceChain.target).name).toString();
    }
}

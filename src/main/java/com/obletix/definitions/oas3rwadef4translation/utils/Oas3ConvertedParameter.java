/*
 * Pairs an OAS 3 parameter with the DataType converted from it. Callers can then read the
 * converted type alongside the original parameter's location, key and functional path.
 */
package com.obletix.definitions.oas3rwadef4translation.utils;

import com.obletix.definitions.oas3rwadef4translation.referencables.Oas3Parameter;
import com.obletix.definitions.rwadef4.types.DataType;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;

public class Oas3ConvertedParameter {

    private final Oas3Parameter oas3Parameter;
    private final DataType<?> rwadef4DataType;

    private Oas3ConvertedParameter(Oas3Parameter oas3Parameter, DataType<?> rwadef4DataType) {
        this.oas3Parameter = oas3Parameter;
        this.rwadef4DataType = rwadef4DataType;
    }

    public DataType<?> dataType() {
        return rwadef4DataType;
    }

    /**
     * The name comes from the data type, not the OAS 3 parameter, while getKey uses the
     * parameter's own name.
     */
    public String name() {
        return rwadef4DataType.name;
    }

    public Oas3ParameterType type() {
        return oas3Parameter.getType();
    }

    /**
     * The key combines the parameter's location type with its OAS 3 name.
     */
    public Oas3ParameterKey getKey() {
        return Oas3ParameterKey.of(oas3Parameter.getType(), oas3Parameter.getName());
    }

    public ElementPath getFunctionalPath(ElementPath parentFunctionalPath) {
        return oas3Parameter.getFunctionalPath(parentFunctionalPath);
    }

    public static Oas3ConvertedParameter of(Oas3Parameter oas3Parameter, DataType<?> rwadef4DataType) {
        return new Oas3ConvertedParameter(oas3Parameter, rwadef4DataType);
    }

}

package com.obletix.definitions.oas3rwadef4translation.utils;

import io.swagger.v3.oas.models.headers.Header;
import io.swagger.v3.oas.models.parameters.HeaderParameter;
import io.swagger.v3.oas.models.parameters.Parameter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Helper class for comparing OAS 3 headers to their equivalent OAS 3 parameters in response objects.
 */
public class ResponseHeadersHelper {

    private ResponseHeadersHelper() {
    }

    /**
     * Check whether the specified header and parameter can be considered equivalent.
     *
     * @param headerKey The key of the header entry in a response object, i.e., the header name.
     * @param header    The header to check.
     * @param parameter The parameter to compare with the header.
     * @return {@code true} if the header and parameter can be considered equivalent, else {@code false}.
     */
    public static boolean isHeaderEquivalentToParameter(String headerKey, Header header, HeaderParameter parameter) {
        boolean isParameterSpecificPropertyDefined =
                Objects.nonNull(parameter.getAllowEmptyValue()) ||
                        Objects.nonNull(parameter.getAllowReserved());
        if (isParameterSpecificPropertyDefined) {
            return false;
        }

        boolean isHeaderOrParameterReferenceDefined =
                Objects.nonNull(header.get$ref()) ||
                        Objects.nonNull(parameter.get$ref());
        if (isHeaderOrParameterReferenceDefined) {
            return false;
        }

        boolean areHeaderStylesEqual = isHeaderStyleEqualToParameterStyle(header, parameter);
        if (!areHeaderStylesEqual) {
            return false;
        }

        boolean areExtensionsEqual = areHeaderExtensionsEqualToParameterExtensions(header, parameter);
        if (!areExtensionsEqual) {
            return false;
        }

        HeaderParameter headerAsParameter = convertHeaderToParameter(headerKey, header);
        headerAsParameter.setStyle(parameter.getStyle());
        headerAsParameter.setExtensions(parameter.getExtensions());

        return headerAsParameter.equals(parameter);
    }

    /**
     * Compare the {@code style} values of the specified header and parameter.
     * <p>
     * The {@link Header} and {@link Parameter} classes do not have a common parent interface with a
     * {@code getStyle()} method, so the styles must be compared separately.
     *
     * @param header    The {@link Header} to compare the style of.
     * @param parameter The {@link Parameter} to compare the style of.
     * @return {@code true} if both style values are null or have the same {@link String} value, else
     * {@code false}.
     */
    private static boolean isHeaderStyleEqualToParameterStyle(Header header, Parameter parameter) {
        if (Objects.isNull(header.getStyle()) && Objects.isNull(parameter.getStyle())) {
            return true;
        } else if (Objects.isNull(header.getStyle()) || Objects.isNull(parameter.getStyle())) {
            return false;
        } else {
            return header.getStyle().toString().equals(parameter.getStyle().toString());
        }
    }

    /**
     * Compare the extension properties of the specified header and parameter, ignoring the
     * {@code x-original-ref} extension.
     *
     * @param header    The {@link Header} to compare the extensions of.
     * @param parameter The {@link Parameter} to compare the extensions of.
     * @return {@code true} if the extension properties of both the {@link Header} and {@link Parameter} are equal,
     * ignoring the {@code x-original-ref} extension, else {@code false}.
     */
    private static boolean areHeaderExtensionsEqualToParameterExtensions(Header header, Parameter parameter) {
        if (Objects.isNull(header.getExtensions()) && Objects.isNull(parameter.getExtensions())) {
            return true;
        } else {
            Map<String, Object> headerExtensions = new HashMap<>(Optional.ofNullable(header.getExtensions())
                    .orElse(Collections.emptyMap()));
            headerExtensions.remove("x-original-ref");

            Map<String, Object> parameterExtensions = new HashMap<>(Optional.ofNullable(parameter.getExtensions())
                    .orElse(Collections.emptyMap()));
            parameterExtensions.remove("x-original-ref");

            return Objects.equals(headerExtensions, parameterExtensions);
        }
    }

    /**
     * Convert the specified OAS 3 {@link Header} to an OAS 3 {@link HeaderParameter}.
     * <p>
     * Note that the {@code allowEmptyValue} and {@code allowReserved} properties, which are specific to {@link Parameter}
     * objects, are not translated. However, this {@link HeaderParameter} is used to determine whether a {@link Header}
     * and {@link Parameter} are equivalent, where the absence of these properties is expected.
     * <p>
     * This method is not responsible for translating the style and extensions, which must be done manually.
     *
     * @param headerKey The key of the header entry in a response object, i.e., the header name.
     * @param header    The {@link Header} to translate into a {@link HeaderParameter}.
     * @return The converted {@link HeaderParameter}.
     */
    private static HeaderParameter convertHeaderToParameter(String headerKey, Header header) {
        HeaderParameter parameter = new HeaderParameter();

        parameter.setName(headerKey);
        // All parameter types must be translated to the same type ('in') value, regardless of the original 'in' value
        // This is required to ensure that comparison based on header/parameter equivalence functions as expected
        parameter.setIn(Oas3ParameterType.HEADER.location);
        parameter.setDescription(header.getDescription());
        // A missing 'required' value is treated as not required
        parameter.setRequired(Optional.ofNullable(header.getRequired()).orElse(false));
        parameter.setDeprecated(header.getDeprecated());
        parameter.setExplode(header.getExplode());
        parameter.setSchema(header.getSchema());
        parameter.setExamples(header.getExamples());
        parameter.setExample(header.getExample());
        parameter.setContent(header.getContent());

        return parameter;
    }
}

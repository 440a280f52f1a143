package com.obletix.definitions.oas3rwadef4translation.utils;

import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Oas3ToRwadef4ConversionMessage;
import com.obletix.definitions.rwadef4.Definition;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Helper methods for validating response status codes.
 */
public class Oas3ResponseStatusHelper {

    /**
     * Valid range response statuses that are not integers.
     */
    private static final Set<String> VALID_RANGE_RESPONSE_STATUSES = new HashSet<>(
            Arrays.asList("1XX", "2XX", "3XX", "4XX", "5XX"));
    private static final String DEFAULT_STATUS_CODE = "default";
    private static final Predicate<String> IS_RANGE_RESPONSE = VALID_RANGE_RESPONSE_STATUSES::contains;
    private static final Predicate<String> IS_DEFAULT_RESPONSE = status -> DEFAULT_STATUS_CODE.equals(status);
    private static final Predicate<Integer> IS_INTEGER_STATUS_CODE_IN_RANGE = statusAsInt -> 100 <= statusAsInt && statusAsInt <= 599;


    /**
     * Validate the specified response status.
     *
     * @param translationResult    The result to update on unsuccessful validation.
     * @param responseElementPath  The {@link ElementPath} to the response element with the status to validate.
     * @param responseStatus       The response status.
     * @return {@code true} if the response status is valid, else {@code false}.
     */
    public static boolean validateResponseStatus(TranslationResult<Definition> translationResult,
                                                 ElementPath responseElementPath, String responseStatus) {
        if (Objects.isNull(responseStatus)) {
            throw new IllegalArgumentException("Response status cannot be null");
        } else if (IS_RANGE_RESPONSE.test(responseStatus)) {
            return true;
        } else if (IS_DEFAULT_RESPONSE.test(responseStatus)) {
            return true;
        } else {
            Optional<Integer> parsedStatusCode = convertStatusCodeToInteger(responseStatus);
            if (!parsedStatusCode.isPresent()) {
                Oas3ToRwadef4ConversionMessage.UNRECOGNISED_STATUS_CODE.addMessage(translationResult,
                        responseElementPath, ValidationMessage.Type.warning, responseStatus);
                return false;
            } else if (IS_INTEGER_STATUS_CODE_IN_RANGE.negate().test(parsedStatusCode.get())) {
                Oas3ToRwadef4ConversionMessage.STATUS_CODE_OUT_OF_RANGE.addMessage(translationResult,
                        responseElementPath, ValidationMessage.Type.warning, responseStatus);
                return false;
            }
        }

        return true;
    }

    /**
     * Convert the specified {@link String} status code to an {@link Integer}.
     *
     * @param responseStatus The status code, as a {@link String}.
     * @return The converted response status code.
     */
    private static Optional<Integer> convertStatusCodeToInteger(String responseStatus) {
        try {
            return Optional.of(Integer.parseInt(responseStatus));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

}

package com.obletix.definitions.oas3rwadef4translation.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obletix.common.validation.ValidationMessage;
import com.obletix.definitions.oas3rwadef4translation.Rwadef4ToOas3ConversionMessage;
import com.obletix.definitions.openapi30.deserializer.OpenApi30ObjectMapperProvider;
import com.obletix.definitions.utils.conversion.elementpath.ElementPath;
import com.obletix.definitions.utils.utilitary.MediaType;
import com.obletix.definitions.utils.validation.TranslationResult;

import java.text.DateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for converting OAS 3 {@link Date} values to and from their string form.
 */
public class DateUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(DateUtils.class);

    private static final ObjectMapper OBJECT_MAPPER =
            OpenApi30ObjectMapperProvider.OPEN_API30_OBJECT_MAPPER_PROVIDER.getMapper(MediaType.JSON);

    private DateUtils() {
    }

    /**
     * Attempt to serialize the specified OAS 3 {@link Date} to a string value using the date format of the OAS 3
     * JSON object mapper.
     *
     * @param oas3Date The OAS 3 {@link Date} to serialize.
     * @return The string serialization of the OAS 3 {@link Date}.
     */
    public static Optional<String> serializeDateToString(Date oas3Date) {
        try {
            DateFormat dateFormat = (DateFormat) OBJECT_MAPPER.getDateFormat().clone();
            return Optional.of(dateFormat.format(oas3Date));
        } catch (Exception e) {
            LOGGER.warn("Unable to serialize OAS 3 date '{}' to JSON", oas3Date, e);
            return Optional.empty();
        }
    }

    /**
     * Deserialize an OAS 3 date-as-string value to a {@link Date}, using the date format of the OAS 3 JSON object
     * mapper.
     *
     * @param dateAsString         The OAS 3 date-as-string to deserialize.
     * @param elementPathSupplier  The {@link ElementPath} of the OAS 3 date-as-string, for error reporting.
     * @return The {@link TranslationResult} containing the deserialized date.
     */
    public static TranslationResult<Date> deserializeDateFromString(String dateAsString,
            Supplier<ElementPath> elementPathSupplier) {
        try {
            DateFormat dateFormat = (DateFormat) OBJECT_MAPPER.getDateFormat().clone();
            return TranslationResult.of(dateFormat.parse(dateAsString));
        } catch (Exception e) {
            TranslationResult<Date> emptyResult = TranslationResult.empty();
            Rwadef4ToOas3ConversionMessage.DATE_DESERIALIZATION_FAILURE.addMessage(emptyResult,
                    elementPathSupplier.get(), ValidationMessage.Type.warning, dateAsString);
            LOGGER.debug("Unable to deserialize OAS 3 date from string '{}'", dateAsString, e);
            return emptyResult;
        }
    }

}

/*
 * Maps numeric format names between OAS3 strings and rwadef4 NumberFormat values, in both
 * directions. The integer converters know only the four intN formats. The number converters try
 * the integer mapping first and then add float and double, so a number type accepts every integer
 * format too. Every converter returns an empty Optional for anything it does not know instead of
 * throwing.
 */
package com.obletix.definitions.oas3rwadef4translation.schemas.converters;

import com.obletix.definitions.rwadef4.utils.NumberFormat;

import java.util.Optional;

class NumberFormatConverterUtils {

    static final String OAS3_INT8_FORMAT = "int8";
    static final String OAS3_INT16_FORMAT = "int16";
    static final String OAS3_INT32_FORMAT = "int32";
    static final String OAS3_INT64_FORMAT = "int64";
    static final String OAS3_FLOAT_FORMAT = "float";
    static final String OAS3_DOUBLE_FORMAT = "double";

    /**
     * Switching on a null String throws NullPointerException, so callers wrap the format in
     * Optional.ofNullable first.
     */
    static Optional<NumberFormat> convertOAS3IntegerFormatToRwadef4(String format) {
        switch (format) {
            case OAS3_INT8_FORMAT:
                return Optional.of(NumberFormat.INT8);
            case OAS3_INT16_FORMAT:
                return Optional.of(NumberFormat.INT16);
            case OAS3_INT32_FORMAT:
                return Optional.of(NumberFormat.INT32);
            case OAS3_INT64_FORMAT:
                return Optional.of(NumberFormat.INT64);
            default:
                return Optional.empty();
        }
    }

    /**
     * FLOAT and DOUBLE fall through to the default here and give empty, so an integer type tagged
     * DOUBLE gets no OAS3 format.
     */
    static Optional<String> convertRwadef4IntegerFormatToOAS3(NumberFormat format) {
        switch (format) {
            case INT8:
                return Optional.of(OAS3_INT8_FORMAT);
            case INT16:
                return Optional.of(OAS3_INT16_FORMAT);
            case INT32:
                return Optional.of(OAS3_INT32_FORMAT);
            case INT64:
                return Optional.of(OAS3_INT64_FORMAT);
            default:
                return Optional.empty();
        }
    }

    /**
     * "int32" returns INT32 from the integer lookup, "double" misses it and returns DOUBLE here,
     * and "decimal" misses both and returns empty.
     */
    static Optional<NumberFormat> convertOAS3NumberFormatToRwadef4(String format) {
        Optional<NumberFormat> rwadef4Format = convertOAS3IntegerFormatToRwadef4(format);
        if (rwadef4Format.isPresent()) {
            return rwadef4Format;
        }
        switch (format) {
            case OAS3_FLOAT_FORMAT:
                return Optional.of(NumberFormat.FLOAT);
            case OAS3_DOUBLE_FORMAT:
                return Optional.of(NumberFormat.DOUBLE);
            default:
                return Optional.empty();
        }
    }

    /**
     * The same two-step lookup in reverse: INT64 gives "int64" at once, while FLOAT reaches the
     * second switch and gives "float".
     */
    static Optional<String> convertRwadef4NumberFormatToOAS3(NumberFormat format) {
        Optional<String> oas3Format = convertRwadef4IntegerFormatToOAS3(format);
        if (oas3Format.isPresent()) {
            return oas3Format;
        }
        switch (format) {
            case FLOAT:
                return Optional.of(OAS3_FLOAT_FORMAT);
            case DOUBLE:
                return Optional.of(OAS3_DOUBLE_FORMAT);
            default:
                return Optional.empty();
        }
    }
}

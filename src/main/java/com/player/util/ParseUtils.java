package com.player.util;

import java.text.ParseException;

/**
 * Number parsing for XML attributes and calibration records. A null, empty or malformed value
 * throws ParseException, so callers can keep their defaults.
 */
public class ParseUtils {

    /**
     * Decimal number, e.g. "-12.5" or " 30 ".
     */
    public static float parseNumber(String value) throws ParseException {
        if (value == null) {
            throw new ParseException("null", 0);
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            throw new ParseException(value, 0);
        }
    }

    public static float parseFloat(String value) throws ParseException {
        return parseNumber(value);
    }

    /**
     * Integer part of a decimal number: "1920" gives 1920 and "12.9" gives 12.
     */
    public static int parseInt(String value) throws ParseException {
        return (int) parseDouble(value);
    }

    public static long parseLong(String value) throws ParseException {
        return (long) parseDouble(value);
    }

    /**
     * An angle in degrees; a trailing "deg" or degree sign is allowed, e.g. "45deg" or "45°".
     */
    public static float parseAngle(String value) throws ParseException {
        if (value == null) {
            throw new ParseException("null", 0);
        }
        String number = value.trim();
        if (number.endsWith("deg")) {
            number = number.substring(0, number.length() - 3);
        } else if (number.endsWith("\u00b0")) {
            number = number.substring(0, number.length() - 1);
        }
        return parseNumber(number);
    }

    private static double parseDouble(String value) throws ParseException {
        if (value == null) {
            throw new ParseException("null", 0);
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new ParseException(value, 0);
        }
    }
}

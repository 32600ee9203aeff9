/*
 * Null-tolerant string checks shared by place names, station ids and numeric fields. Blank means
 * null, empty or only whitespace.
 */
package app.core;

/**
 * Text checks for place names, station ids and METAR fields.
 */
public class PlaceNameUtils {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    /**
     * Unlike isNotBlank, a string made only of spaces passes here.
     */
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /** A station id stored with a reading: usable when it is not blank. */
    public static boolean isValidStationId(String id) {
        return isNotBlank(id);
    }

    /** A place name: usable when it is not blank. */
    public static boolean isValidName(String name) {
        return isNotBlank(name);
    }

    public static boolean isValid(String name) {
        return isNotBlank(name);
    }

    /** Whether the text parses as a decimal number, such as "29.92" or "-3". */
    public static boolean isNumber(String text) {
        if (isBlank(text)) {
            return false;
        }
        try {
            // Double.parseDouble also accepts surrounding spaces, exponents such as "1e3", and
            // "NaN" or "Infinity", so these count as numbers too.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The text trimmed, or "" for null. */
    public static String clean(String text) {
        return text == null ? "" : text.trim();
    }
}

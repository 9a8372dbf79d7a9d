/*
 * Static readers that turn server JSON fields and user-typed text into numbers, flags and strings,
 * with a 0, false or null default in place of exceptions. The JSON getters check isNull first,
 * which covers both a missing key and an explicit JSON null, then use org.json's opt methods. The
 * text parsers trim their input and catch NumberFormatException.
 */
package util;

import org.json.JSONObject;

/**
 * Reads fields of server JSON and numbers typed by the user. A missing or null field, or text
 * that is not a number, gives 0, false or null instead of throwing.
 */
public class JsonUtils {

    public static int getInt(JSONObject json, String key) {
        // optInt itself falls back to 0 when the value cannot be read as a number, e.g. "abc".
        return json.isNull(key) ? 0 : json.optInt(key);
    }

    public static long getLong(JSONObject json, String key) {
        return json.isNull(key) ? 0 : json.optLong(key);
    }

    public static double getDouble(JSONObject json, String key) {
        // The explicit default 0 is needed because optDouble alone returns NaN for an unreadable
        // value.
        return json.isNull(key) ? 0 : json.optDouble(key, 0);
    }

    public static float getFloat(JSONObject json, String key) {
        // Narrowed from the double reading, so the same null and default rules apply.
        return (float) getDouble(json, key);
    }

    /**
     * Besides true/false, a number counts as true when it is not 0, since flags may come as 0/1.
     */
    public static boolean getBoolean(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            // For example, 1 and 2.5 give true and 0 gives false. Any other value goes to
            // optBoolean, where a missing key gives false.
            return ((Number) value).doubleValue() != 0;
        }
        return json.optBoolean(key);
    }

    /**
     * A JSON null gives null, not the text "null".
     */
    public static String getString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * Persian and other Unicode digits are accepted, as users type them.
     */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            // Integer.parseInt reads any Unicode decimal digit through Character.digit, so "۱۲"
            // gives 12. Blank text or a number outside the int range gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * An id taken from a link, e.g. "product-item-link/12".
     */
    public static int parseId(String text) {
        return parseInt(text);
    }

    /**
     * A count or option value typed or picked by the user.
     */
    public static int toInt(String text) {
        return parseInt(text);
    }

    /**
     * A size typed by the user. Persian digits and the Persian decimal separator are accepted.
     */
    public static double toDouble(String text) {
        if (text == null) {
            return 0;
        }
        StringBuilder ascii = new StringBuilder();
        for (char c : text.trim().toCharArray()) {
            int digit = Character.digit(c, 10);
            // Every Unicode digit becomes its ASCII form and U+066B becomes '.', so "۱۲٫۵" gives
            // 12.5. Other characters pass through unchanged, leaving parseDouble to accept or
            // reject them.
            ascii.append(digit >= 0 ? (char) ('0' + digit) : c == '\u066b' ? '.' : c);
        }
        try {
            return Double.parseDouble(ascii.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

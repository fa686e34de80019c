package com.elnovio.pl.plugin.util;

import gw.api.util.TypeCodeEscapeUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that will cache the enumeration values for enumeration-type
 * Classes used by WS entities.
 */
public class EnumerationCache {

    /** The singleton instance */
    public static final EnumerationCache INSTANCE = new EnumerationCache();

    /**
     * Map from enumeration Class instances to Map instances, which in turn map 
     * translated codes to enumeration values of the appropriate class
     */
    private Map _enumByNameByClass = new HashMap();

    /**
     * Singleton pattern - private constructor to prevent instantiation
     */
    private EnumerationCache() {
    }

    /**
     * Get all the values for enumeration class enumClass.
     * @param enumClass the class to be introspected
     * @return a list of all the enumeration values
     * @exception ReflectionException if an error occurs within the
     * introspection cycle
     */
    public Collection getEnumValues(Class enumClass) throws ReflectionException {
        // Every value is loaded on the first call for a class and served from the cache
        // afterwards.
        Map enumByName = getOrCreateEnumMap(enumClass);
        return enumByName.values();
    }

    /**
     * Create or fetch from the cache the map of enumeration values
     * for the enumeration class enumClass.
     * @param enumClass the class to introspection
     * @return the map of enumeration values
     * @exception ReflectionException - if something goes wrong
     */
    private Map getOrCreateEnumMap(Class enumClass) throws ReflectionException {
        Map enumByName;

        // Only the lookup and the store are locked. Concurrent first calls may each build a map,
        // and the last one stored wins.
        synchronized (_enumByNameByClass) {
            enumByName = (Map) _enumByNameByClass.get(enumClass);
        }
        if (enumByName == null) {
            // Map not created yet - create it now
            try {
                enumByName = createEnumByNameMap(enumClass);
            } catch (IllegalAccessException iae) {
                // Only IllegalAccessException is wrapped. A public static field that is not an
                // enumeration makes getCode throw IllegalArgumentException, which passes through.
                throw new ReflectionException(formatErrorMessage(enumClass), iae);
            }
            synchronized (_enumByNameByClass) {
                _enumByNameByClass.put(enumClass, enumByName);
            }
        }
        return enumByName;    
    }

    /**
     * Return the enumeration value whose code matches code, ignoring a
     * leading TC_, escaping and case.
     * @param enumClass the enumeration class
     * @param code the code of the enumeration value to be returned
     * @return the enumeration value with the given code
     * @exception ReflectionException if the enumeration values couldn't be
     * accessed; IllegalArgumentException if there is no such value
     */
    public Object getEnum(Class enumClass, String code) throws ReflectionException {
        Map enumByName = getOrCreateEnumMap(enumClass);
        // The requested code is normalised exactly as the stored keys were, so "TC_Abc", "Abc" and
        // "abc" all find the same value.
        code = translateCode(code);
        Object enumeration = enumByName.get(code);
        if (enumeration == null) {
            // The message shows the normalised code, not the caller's original text.
            throw new IllegalArgumentException("No such enum \"" + code + "\" on class " + enumClass.getName());
        }
        return enumeration;
    }

    private Map createEnumByNameMap(Class enumClass) throws IllegalAccessException {
        Map enumByName = new HashMap();

        // getFields returns only public fields, including inherited ones. Every public static
        // field must hold an enumeration value, and a null field also fails in getCode.
        Field[] fields = enumClass.getFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            int mods = field.getModifiers();
            if (Modifier.isStatic(mods)) {
                Object enumeration = field.get(null);
                String code = GWObjectUtils.getCode(enumeration);
                code = translateCode(code);
                // If two fields normalise to the same code, the later field in getFields order
                // replaces the earlier one.
                enumByName.put(code, enumeration);
            }
        }
        return enumByName;
    }

    /**
     * A null code throws NullPointerException. The order of steps matters: "TC_" is stripped while
     * still upper case, and lower-casing comes last. For example, "TC_Open" becomes "Open" and
     * then "open".
     */
    private String translateCode(String code) {
        // Chop off the TC_ on the front of the name of the code
        if (code.startsWith("TC_")) {
            code = code.substring(3);
        }
        // Unescape special characters - this way we don't care whether we map to the internal 
        // or safe string
        code = TypeCodeEscapeUtil.convertSafeStringToTypeCode(code);
        // Finally, lower case the whole thing so we don't get case mismatches
        code = code.toLowerCase();
        return code;
    }

    private String formatErrorMessage(Class enumClass) {
        return "Could not create enum map for class " + enumClass.getName();
    }
}

package com.elnovio.pl.cluster.internal;

import java.util.Map;

/**
 * Wrapper around configuration string map providing easier access with check for missing keys etc.
 */
public class ConfigurationWrapper {

    private final String _name;
    private final Map<String, Object> _params;

    /**
     * Create wrapper.
     *
     * @param name   name of transport
     * @param params configuration parameters
     */
    public ConfigurationWrapper(String name, Map<String, Object> params) {
        _name = name;
        _params = params;
    }

    /**
     * Get string parameter.
     *
     * @param key          key
     * @param defaultValue default value if parameter missing
     * @return parameter
     */
    public String getStringParam(String key, String defaultValue) {
        return getStringParam(key, defaultValue, false);
    }

    /**
     * Get string parameter.
     *
     * @param key          key
     * @param defaultValue default value if parameter missing
     * @param acceptEmpty  if true then parameter is empty string is accepted, defaults are used otherwise
     * @return parameter
     */
    public String getStringParam(String key, String defaultValue, boolean acceptEmpty) {
        // Values must be strings; any other type fails this cast with ClassCastException.
        String strValue = (String) _params.get(key);
        // A missing key, or an empty value unless acceptEmpty is set, yields defaultValue.
        return strValue != null && (acceptEmpty || !strValue.isEmpty()) ? strValue : defaultValue;
    }

    /**
     * Get integer parameter.
     *
     * @param key          key
     * @param defaultValue default value if parameter missing
     * @return parameter
     */
    public int getIntParam(String key, int defaultValue) {
        int intValue;
        String strValue = (String) _params.get(key);
        // An empty value counts as missing, so it yields defaultValue rather than a parse error.
        if (strValue != null && !strValue.isEmpty()) {
            try {
                intValue = Integer.parseInt(strValue);
            } catch (NumberFormatException ex) {
                // The transport name is included so the failing configuration can be identified.
                throw new IllegalArgumentException(_name + ": Invalid value for " + key + " parameter: " + strValue + " cannot be converted to an integer.", ex);
            }
        } else {
            intValue = defaultValue;
        }
        return intValue;
    }

    /**
     * Get boolean parameter.
     *
     * @param key          key
     * @param defaultValue default value if parameter missing
     * @return parameter
     */
    public boolean getBoolParam(String key, boolean defaultValue) {
        String strValue = (String) _params.get(key);
        // Like getIntParam, an empty value counts as missing; anything but true or false is rejected.
        if (strValue == null || strValue.isEmpty()) {
            return defaultValue;
        }
        if (!strValue.equalsIgnoreCase("true") && !strValue.equalsIgnoreCase("false")) {
            throw new IllegalArgumentException(_name + ": Invalid value for " + key + " parameter: " + strValue + " cannot be converted to a boolean.");
        }
        return Boolean.parseBoolean(strValue);
    }

    /**
     * Get underlying map of parameters.
     *
     * @return underlying map of parameters
     */
    public Map<String, Object> getMap() {
        // This is the map given to the constructor, not a copy.
        return _params;
    }
}

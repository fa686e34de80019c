/*
 * Reads Client_Properties.json from the web resources directory with json-simple and serves named
 * sections of it as immutable maps, sets or a JSON object. The root object and each derived
 * section sit in separate static LocklessLazyVar holders, and every section holder reaches the
 * root through getClientProps. Map-valued sections store each JSON value in its string form, which
 * is why the flag checks compare against the string "true".
 */
package com.elnovio.pl.web.config.client;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.modules.path.ResourceLocatorFinder;

import gw.api.system.PLConfigParameters;
import gw.pl.util.FileUtil;
import gw.util.concurrent.LocklessLazyVar;

import java.io.File;
import java.io.Reader;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ClientProperties {
  private static final String THEME_FILES_KEY                    = "theme_files_to_include_and_their_display_key_names";
  private static final String PREF_PANEL_DEFAULTS_KEY            = "pref_panel_defaults";
  private static final String FONT_SIZES_KEY                     = "font_sizes";
  private static final String GLOBAL_SPACING_MODIFIERS           = "global_spacing_modifiers";
  private static final String PREF_PANEL_DEFAULT_THEME_KEY       = "theme";
  private static final String PREF_PANEL_HIDDEN_PREFS            = "pref_panel_hidden_preferences";
  private static final String SYSTEM_PREFS                  = "system_preferences";
  private static final String SHOW_DEBUG_PREFS_IN_PRODUCTION     = "show_debug_preferences_in_production";
  private static final String CLIENT_PROPS_FILE_NAME             = "Client_Properties.json";

  private static LocklessLazyVar<JSONObject> _clientProps = LocklessLazyVar.make(() -> {
    JSONObject json = null;
    JSONParser parser = new JSONParser();

    // Every exception here is dropped and leaves json null. A missing file, a parse error or a
    // top-level value that is not an object therefore all surface as the Error below.
    try {
      File root = ResourceLocatorFinder.get().getServletContextRoot();
      File resources = new File(root, PLConfigParameters.WebResourcesDir.getValue());
      VirtualDirectory virtualDirectory = new VirtualDirectory(resources);
      File clientPropsFile = virtualDirectory.getFile(CLIENT_PROPS_FILE_NAME);
      try (Reader reader = FileUtil.getFileReader(clientPropsFile)) {
        json = (JSONObject) parser.parse(reader);
      }
    } catch (Exception ignore) {
    }

    if (json == null) {
      throw new Error("Required file webresources/Client_Properties.json not found.");
    }
    return json;
  });

  private static final LocklessLazyVar<Map<String, String>> _themeFilesNamesAndDisplayKeys = LocklessLazyVar.make(() -> {
    return convertJSONObjectToMap(clientPropSubObject(THEME_FILES_KEY));
  });

  private static final LocklessLazyVar<JSONObject> _prefPanelDefaults = LocklessLazyVar.make(() -> {
    return clientPropSubObject(PREF_PANEL_DEFAULTS_KEY);
  });

  private static final LocklessLazyVar<Set<String>> _fontSizes = LocklessLazyVar.make(() -> {
    return clientPropArrayToSet(FONT_SIZES_KEY);
  });

  private static final LocklessLazyVar<Set<String>> _globalSpacingModifiers = LocklessLazyVar.make(() -> {
    return clientPropArrayToSet(GLOBAL_SPACING_MODIFIERS);
  });

  private static final LocklessLazyVar<Map<String, String>> _systemPreferences = LocklessLazyVar.make(() -> {
    return convertJSONObjectToMap(clientPropSubObject(SYSTEM_PREFS));
  });

  private static final LocklessLazyVar<Map<String, String>> _prefPanelHiddenPreferences = LocklessLazyVar.make(() -> {
    return convertJSONObjectToMap(clientPropSubObject(PREF_PANEL_HIDDEN_PREFS));
  });

  public static Map<String, String> getThemeFileNamesAndDisplayKeys() {
    return _themeFilesNamesAndDisplayKeys.get();
  }

  public static Map<String, String> getSystemPrefs() {
    return _systemPreferences.get();
  }

  public static Map<String, String> getHiddenPrefs() {
    return _prefPanelHiddenPreferences.get();
  }

  public static String getDefaultThemeFileName() {
    return getPrefPanelDefault(PREF_PANEL_DEFAULT_THEME_KEY);
  }

  /**
   * String.valueOf turns a missing key into the string "null" rather than a Java null, and a
   * number such as 14 into "14".
   */
  public static String getPrefPanelDefault(String key) {
    return String.valueOf(getPrefPanelDefaults().get(key));
  }

  /**
   * A new JSONObject is built from the cached defaults; json-simple's JSONObject is a HashMap, so
   * this copies the entries. Callers can change top-level entries of the result without touching
   * the shared object, but nested values are still shared.
   */
  public static JSONObject getAllPrefPanelDefaults() {
    return new JSONObject(getPrefPanelDefaults());
  }

  public static Set<String> getFontSizes() {
    return _fontSizes.get();
  }

  public static Set<String> getGlobalSpacingModifiers() {
    return _globalSpacingModifiers.get();
  }

  public static boolean showDebugPreferencesInProductionMode() {
    // Check whether the system preferences enable showing debug preferences in production mode
    return "true".equals(getSystemPrefs().get(SHOW_DEBUG_PREFS_IN_PRODUCTION));
  }

  /**
   * Only a value whose string form is exactly "true" counts. A JSON boolean true qualifies through
   * String.valueOf in convertJSONObjectToMap, while a missing name or "TRUE" gives false.
   */
  public static boolean isPreferenceHidden(String prefName) {
    return "true".equals(getHiddenPrefs().get(prefName));
  }

  private static JSONObject getClientProps() {
    return _clientProps.get();
  }

  private static JSONObject getPrefPanelDefaults() {
    return _prefPanelDefaults.get();
  }

  /**
   * Returns null when the key is absent, and throws ClassCastException when the value is not a
   * JSON object.
   */
  private static JSONObject clientPropSubObject(String prefPanelDefaultsKey) {
    return (JSONObject) getClientProps().get(prefPanelDefaultsKey);
  }

  /**
   * The argument must be non-null. Every value is stored as String.valueOf of itself, so a JSON
   * null becomes "null" and false becomes "false". The builder keeps whatever order keySet yields.
   */
  private static Map<String, String> convertJSONObjectToMap(JSONObject json) {
    ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
    for (Object oKey : json.keySet()) {
      String key = (String) oKey;
      builder.put(key, String.valueOf(json.get(key)));
    }
    return builder.build();
  }

  /**
   * The key must name a JSON array. Each element is stored in its toString form, so the number 12
   * becomes "12", and ImmutableSet drops repeats while keeping first-seen order.
   */
  private static Set<String> clientPropArrayToSet(String key) {
    Object[] fontSizes = ((JSONArray) getClientProps().get(key)).toArray();
    ImmutableSet.Builder<String> builder = ImmutableSet.builder();
    for (Object val : fontSizes) {
      builder.add(val.toString());
    }
    return builder.build();
  }
}

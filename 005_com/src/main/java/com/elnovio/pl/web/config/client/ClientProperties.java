/*
 * Loads Client_Properties.json once from the web resources directory under the servlet context
 * root and serves typed views of its sections: theme files with their display keys, preference
 * panel defaults, font sizes and global spacing modifiers. Each view is a separate lazy var whose
 * init reads from the single lazily parsed root object, so the file is first read when any getter
 * is called. If the file cannot be located, read or parsed as a JSON object, that first access
 * throws an Error rather than returning partial data.
 */
package com.elnovio.pl.web.config.client;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.modules.path.ResourceLocatorFinder;

import gw.api.system.PLConfigParameters;
import gw.pl.util.FileUtil;
import gw.util.concurrent.LocklessLazyVar;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ClientProperties {
  //
  // Strings from Client_Properties.json
  //
  private static final String THEME_FILES_KEY                 = "theme_files_to_include_and_their_display_key_names";
  private static final String PREF_PANEL_DEFAULTS_KEY         = "pref_panel_defaults";
  private static final String FONT_SIZES_KEY                  = "font_sizes";
  private static final String GLOBAL_SPACING_MODIFIERS        = "global_spacing_modifiers";

  private static final String PREF_PANEL_DEFAULT_THEME_KEY = "theme";

  private static final String CLIENT_PROPS_FILE_NAME = "Client_Properties.json";


  /**
   * Any exception while locating or parsing the file, including a ClassCastException when the top
   * level is not an object, leaves json null, so the check below turns every failure into the same
   * Error.
   */
  private static LocklessLazyVar<JSONObject> _clientProps = new LocklessLazyVar<JSONObject>() {
    protected JSONObject init() {
      JSONObject json = null;
      JSONParser parser = new JSONParser();

      try {
        File root = ResourceLocatorFinder.get().getServletContextRoot();

        // The resources directory is the configured WebResourcesDir value taken relative to the
        // servlet context root, and the file is then looked up through a VirtualDirectory over it.
        File resources = new File(root, PLConfigParameters.WebResourcesDir.getValue());
        VirtualDirectory virtualDirectory = new VirtualDirectory(resources);

        File cp = virtualDirectory.getFile(CLIENT_PROPS_FILE_NAME);
        json = (JSONObject) parser.parse(FileUtil.getFileReader(cp));
      }
      catch (Exception e) //FileNotFound or ParseException
      {
      }

      if (json == null) {
        throw new Error("Required file webresources/" + CLIENT_PROPS_FILE_NAME + " not found.");
      }
      return json;
    }
  };

  /**
   * Requires the theme section to be an object; its values are turned into strings by
   * convertJSONObjectToMap.
   */
  private static LocklessLazyVar<HashMap<String, String>> _themeFilesNamesAndDisplayKeys = new LocklessLazyVar<HashMap<String, String>>() {
    protected HashMap<String, String> init() {
      return convertJSONObjectToMap((JSONObject) getClientProps().get(THEME_FILES_KEY));
    }
  };

  private static LocklessLazyVar<JSONObject> _prefPanelDefaults = new LocklessLazyVar<JSONObject>() {
    protected JSONObject init() {
      return (JSONObject) getClientProps().get(PREF_PANEL_DEFAULTS_KEY);
    }
  };

  private static LocklessLazyVar<LinkedHashSet<String>> _fontSizes = new LocklessLazyVar<LinkedHashSet<String>>() {
    protected LinkedHashSet<String> init() {
      // json-simple parses numbers as Long, so toString turns 12 into "12"; the LinkedHashSet
      // keeps file order and drops repeats, so [10, 12, 12] yields {"10", "12"}.
      Object[] fontSizes = ((JSONArray) getClientProps().get(FONT_SIZES_KEY)).toArray();
      LinkedHashSet<String> hashSet = new LinkedHashSet<String>();
      for (Object val : fontSizes) {
        hashSet.add(val.toString());
      }
      return hashSet;
    }
  };

  private static LocklessLazyVar<LinkedHashSet<String>> _globalSpacingModifiers = new LocklessLazyVar<LinkedHashSet<String>>() {
    protected LinkedHashSet<String> init() {
      Object[] spacingMods = ((JSONArray) getClientProps().get(GLOBAL_SPACING_MODIFIERS)).toArray();
      LinkedHashSet<String> hashSet = new LinkedHashSet<String>();
      for (Object val : spacingMods) {
        hashSet.add(val.toString());
      }
      return hashSet;
    }
  };

  public static HashMap<String, String> getThemeFileNamesAndDisplayKeys() {
    return _themeFilesNamesAndDisplayKeys.get();
  }

  public static String getDefaultThemeFileName() {
    return getPrefPanelDefault(PREF_PANEL_DEFAULT_THEME_KEY);
  }

  /**
   * String.valueOf turns a missing key or a JSON null into the four-character string "null", never
   * a Java null.
   */
  public static String getPrefPanelDefault(String key) {
    return String.valueOf(getPrefPanelDefaults().get(key));
  }

  /**
   * Builds a new JSONObject from the cached defaults, so callers who add or remove top-level keys
   * do not change the shared map.
   */
  public static JSONObject getAllPrefPanelDefaults() {
    return new JSONObject(getPrefPanelDefaults());
  }

  /**
   * Returns the cached set itself, which all callers share.
   */
  public static LinkedHashSet<String> getFontSizes() {
    return _fontSizes.get();
  }

  public static LinkedHashSet<String> getGlobalSpacingModifiers() {
    return _globalSpacingModifiers.get();
  }

  private static JSONObject getClientProps() {
    return _clientProps.get();
  }

  private static JSONObject getPrefPanelDefaults() {
    return _prefPanelDefaults.get();
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private static HashMap<String, String> convertJSONObjectToMap(JSONObject json) {
    HashMap<String, String> map = new HashMap<String, String>();
    // Each key is cast to String, which JSON object keys are; a JSON null value becomes "null" and
    // a number such as 3 becomes "3".
    for (Object oKey : json.keySet()) {
      String key = (String) oKey;
      map.put(key, String.valueOf(json.get(key)));
    }
    return map;
  }
}

package com.elnovio.pl.system.locale;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocaleUtil;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.ibm.icu.util.ULocale;

import gw.api.util.ArrayUtil;
import gw.config.CommonServices;
import typekey.LanguageType;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;
import gw.pl.util.ExceptionUtil;
import gw.util.CiHashMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class LanguagesImpl implements Languages {

  /**
   * When the "gw.pseudo.language" system property is set, values looked up for that
   * language are pseudo-localized to make it obvious where text isn't translated.
   */
  private final static boolean _useFakeTranslation = System.getProperty("gw.pseudo.language") != null;
  /**
   * Both fields are read once, when the class loads, so setting the property later has no effect.
   * Pseudo-localization applies only to the language whose code equals the property's value.
   */
  private final static String _pseudoLocalize = System.getProperty("gw.pseudo.language");

  /**
   * Used only to place this locale third when ordering locale directories.
   */
  private static final String GW_DEF_LOCALE = "en_US";

  /**
   * Display key values of each configured locale.
   * Key into the map is the code of the locale the properties files were loaded for
   */
  private Map<String, Map<String, DisplayKeyValue>> _propertiesByLocale;

  /**
   * Map of all the properties for the default locale, used as the fallback for other locales
   */
  private Map<String, DisplayKeyValue> _defaultLocaleProperties;

  private Collection<CompiledDisplayKey> _allKeys;

  /**
   * The first value found for every known key across all locales,
   * used to find the keys missing from each locale
   */
  private Map<String, DisplayKeyValue> _master;

  private List<String> _errors;


  /**
   * The default application language
   */
  private GWLanguage _defaultApplicationLanguage;

  /**
   * Caching of headers to locales
   */
  private final ConcurrentHashMap<String, GWLanguage> _localeByHeader = new ConcurrentHashMap<String, GWLanguage>();

  /**
   * Registers a fresh, unstarted instance. Nothing is loaded until start() runs or a lookup calls
   * ensureConfigLoaded.
   */
  public static void init() {
    PLDependencies.setLanguages(new LanguagesImpl());
  }

  private LanguagesImpl() {
  }

  @Override
  public GWLanguage getGWLanguage(LanguageType user, String acceptLanguageHeader) {
    String code = user == null ? null : user.getCode();
    return resolveLocale(code, acceptLanguageHeader);
  }

  /**
   * Does there exist a string for the given key and optional set of format arguments?
   * This will be determined based upon the locale returned by the locale service and
   * whether that locality has a property for the key.  If the key does not exist in the
   * default locality either then the <tt>displayKey</tt> is uninternationalized and false will be
   * returned.
   *
   * @param displayKey to lookup and return the value for
   * @return if displayKey resolves into a message which can be presented to the user
   */
  public boolean hasProperty(DisplayKey displayKey) {
    // The false flag only selects the current locale to try first. resolveDisplayKey still falls
    // back to the default locale, so this is true whenever the default locale defines the key.
    final DisplayKeyValue value = resolveDisplayKey(displayKey.getTag(), /*doLookInDefaultLocales:*/false);
    return value != null;
  }

  /**
   * Does there exist a string for the given key?
   * This will be determined based upon the locale returned by the locale service and
   * whether that locality has a property for the key.  If the key does not exist in the
   * default locality either then the <tt>displayKeyTag</tt> is uninternationalized and false will be
   * returned.
   *
   * @param displayKeyTag to lookup and return the value for
   * @return if displayKeyTag resolves into a message which can be presented to the user
   */
  public boolean hasProperty(String displayKeyTag) {
    // Same fallback as above: true if either the current or the default locale defines the tag.
    final DisplayKeyValue value = resolveDisplayKey(displayKeyTag, /*doLookInDefaultLocales:*/false);
    return value != null;
  }

  /**
   * Obtain the string for the given key for the current locale.
   * The current locale will be determined based upon the locale returned by the locale service.
   * If no value exists for the current locale for the key then a search in the default locale
   * will be made.  If none exists in the default locale then the key itself will be returned.
   *
   * @param displayKey to lookup and return the value for
   * @return the string value for the given key for the current locale.
   */
  public String getProperty(DisplayKey displayKey) {
    return getPropertyImpl(displayKey.getTag(), null, /*doLookInDefaultLocale:*/false);
  }

  /**
   * Obtain the string for the given key for the current locale.
   * The current locale will be determined based upon the locale returned by the locale service.
   * If no value exists for the current locale for the key then a search in the default locale
   * will be made.  If none exists in the default locale then the key itself will be returned.
   *
   * @param displayKeyTag to lookup and return the value for
   * @return the string value for the given key for the current locale.
   */
  public String getProperty(String displayKeyTag) {
    return getPropertyImpl(displayKeyTag, null, /*doLookInDefaultLocale:*/false);
  }

  /**
   * Obtain the property for the given key token and set of formatting arguments.
   * The current locale will be determined based upon the locale returned by the locale service.
   * If no value exists for the current locale for the key then a search in the default locale
   * will be made.  If none exists in the default locale then the key itself will be returned.
   *
   * @param displayKey to lookup and return the value for
   * @param msgArgs    to replace in any tokens found in the resolved property
   * @return the string value for the given key and set of message arguments for the current locale.
   */
  public String getProperty(DisplayKey displayKey, Object[] msgArgs) {
    return getPropertyImpl(displayKey.getTag(), msgArgs, /*doLookInDefaultLocale:*/false);
  }

  /**
   * Obtain the property for the given key token and set of formatting arguments.
   * The current locale will be determined based upon the locale returned by the locale service.
   * If no value exists for the current locale for the key then a search in the default locale
   * will be made.  If none exists in the default locale then the key itself will be returned.
   *
   * @param displayKeyTag to lookup and return the value for
   * @param msgArgs      to replace in any tokens found in the resolved property
   * @return the string value for the given key and set of message arguments for the current locale.
   */
  public String getProperty(String displayKeyTag, Object[] msgArgs) {
    return getPropertyImpl(displayKeyTag, msgArgs, /*doLookInDefaultLocale:*/false);
  }

  /**
   * Formatting of the raw value with the format arguments.
   *
   * @return the string value with message format resolved
   */
  public String formatProperty(String raw, Object[] msgArgs) {
    return GWMessageFormat.format(raw, msgArgs);
  }

  /**
   * Obtain the string for the given key for the default locale.
   * The string value will be looked up in the default locale configured for this application
   * If no string exists for the default locale for this key then the key itself will be returned.
   *
   * @param displayKeyTag to lookup and return the value for
   * @return the string value for the given key for the default locale.
   */
  public String getPropertyInDefaultLocale(String displayKeyTag) {
    return getPropertyImpl(displayKeyTag, null, /*doLookInDefaultLocale:*/true);
  }

  /**
   * Obtain the string for the given key for the given locale.
   * The string value will be looked up in the given locale, then in the default locale.
   * If no string exists in either for this key then the key itself will be returned.
   *
   * @param displayKeyTag to lookup and return the value for
   * @return the string value for the given key for the given locale.
   */
  public String getPropertyInLocale(GWLanguage locale, String displayKeyTag) {
    // The given locale is used directly, with no startup check, so the property maps must already
    // be loaded.
    return getPropertyImpl(locale, displayKeyTag, null);
  }

  public File getPropertyFile(GWLanguage locale, String displayKeyTag) {
    final DisplayKeyValue value = resolveDisplayKey(locale, displayKeyTag);
    return (value != null) ? value.file : null;
  }

  /**
   * Obtain the string for the given key token in the default locale.
   * The string value will be looked up in the default locale configured for this application
   * If no string exists for the default locale for this key then the key itself will be returned.
   *
   * @return the string value for the given key for the default locale.
   */
  public String getPropertyInDefaultLocale(DisplayKey displayKey) {
    return getPropertyImpl(displayKey.getTag(), null, /*doLookInDefaultLocale:*/true);
  }

  /**
   * Obtain the property for the given key token and set of formatting arguments for the default locale.
   * The string value will be looked up in the default locale configured for this application
   * If no string exists for the default locale for this key then the key itself will be returned.
   *
   * @param displayKey to lookup and return the value for
   * @param msgArg to replace in any tokens found in the resolved property
   * @return the string value for the given key and set of message arguments for the default locale.
   */
  public String getPropertyInDefaultLocale(DisplayKey displayKey, Object msgArg) {
    // The single argument is wrapped in an array, so even a null msgArg makes the value go through
    // formatting.
    return getPropertyImpl(displayKey.getTag(), new Object[]{msgArg}, /*doLookInDefaultLocale:*/true);
  }

  /**
   * Obtain the property for the given key token and set of formatting arguments for the default locale.
   * The string value will be looked up in the default locale configured for this application
   * If no string exists for the default locale for this key then the key itself will be returned.
   *
   * @param displayKey to lookup and return the value for
   * @param msgArgs    to replace in any tokens found in the resolved property
   * @return the string value for the given key and set of message arguments for the default locale.
   */
  public String getPropertyInDefaultLocale(DisplayKey displayKey, Object[] msgArgs) {
    return getPropertyImpl(displayKey.getTag(), msgArgs, /*doLookInDefaultLocale:*/true);
  }

  /**
   * Rebuilds the maps with the current default language. start() must have run first, because
   * loading reads that language's code.
   */
  public void reload() {
    initPropertyMaps();
  }


  public Collection<CompiledDisplayKey> getAllKeys() {
    // Null until the first load, and again between clearInternalCache and the next load.
    return _allKeys;
  }

  /**
   * Get a list of all languages known to the locale factory.
   *
   * @return an array of all languages
   */
  public GWLanguage[] getAllLocales() {
    Collection<? extends GWLanguage> all = MetadataDependencies.getLocaleFactory().getAllLanguages();
    return all.toArray(new GWLanguage[all.size()]);
  }

  /**
   * Get the list of errors resolving keys and messages from when this class started
   * NOTE: this method may either (1) return null, or (2) return an empty list, when
   * the class has no errors.
   *
   * @return a list of Strings if there were errors, otherwise may return null
   */
  public List getErrors() {
    return _errors;
  }

  /**
   * Starts this instance if it has not been started yet, so the config information
   * is loaded before it is used.
   */
  public void ensureConfigLoaded() {
    // A non-null default language marks a started instance. setDefaultApplicationLanguage can set
    // it without loading anything.
    if (_defaultApplicationLanguage == null) {
      try {
        start();
      } catch (Exception e) {
        // Checked exceptions from start() are rethrown unchecked, so callers need not declare
        // them.
        ExceptionUtil.throwUnchecked(e);
      }
    }
  }

  /**
   * Class is told to start, which in this case results in all locales for the
   * application being collected.
   */
  public void start() throws Exception {
    // The default language must be set before initPropertyMaps, which reads its code for every
    // locale and for the fallback map.
    _defaultApplicationLanguage = calculateDefaultApplicationLanguage();
    clearInternalCache();
    initPropertyMaps();
  }

  /**
   * The property maps are kept; only the default language and the header cache are dropped. The
   * next ensureConfigLoaded therefore restarts and reloads.
   */
  public void stop() throws Exception {
    _defaultApplicationLanguage = null;
    _localeByHeader.clear();
  }

  /**
   * Returns, for each configured locale, the known keys which are missing from it.
   * This map is held in a TreeMap so it will appear sorted by locale code.
   *
   * @return a map from locale code to its missing keys, only locales with missing keys
   */
  public Map<String, Map<String, DisplayKeyValue>> getMissingDisplayKeys() {
    // _master also holds keys first seen in unconfigured locales, but only configured locales are
    // checked. Example: master keys a, b, c and a locale defining only a gives that locale {b, c},
    // each with the value from the locale that first supplied it.
    Map<String, Map<String, DisplayKeyValue>> missing = new TreeMap<String, Map<String, DisplayKeyValue>>();
    for (Map.Entry<String, Map<String, DisplayKeyValue>> entry : _propertiesByLocale.entrySet()) {
      Map<String, DisplayKeyValue> existing = entry.getValue();
      Map<String, DisplayKeyValue> diff = new TreeMap<String, DisplayKeyValue>();
      for (Map.Entry<String, DisplayKeyValue> master : _master.entrySet()) {
        String missingKey = master.getKey();
        if (!existing.containsKey(missingKey)) {
          diff.put(missingKey, master.getValue());
        }
      }
      if (diff.size() > 0) {
        missing.put(entry.getKey(), diff);
      }
    }
    return missing;
  }

  private void clearInternalCache() {
    _propertiesByLocale = null;
    _defaultLocaleProperties = null;
    _allKeys = null;
    _master = null;
    _errors = null;
  }

  /**
   * Returns the default language of the locale factory.
   */
  private GWLanguage calculateDefaultApplicationLanguage() {
    return MetadataDependencies.getLocaleFactory().getDefaultLanguage();
  }

  /**
   * Creates the data structures by getting properties from properties files.
   */
  private void initPropertyMaps() {
    // Errors from an earlier load are dropped here.
    _propertiesByLocale = new HashMap<String, Map<String, DisplayKeyValue>>();
    _errors = new ArrayList<String>();
    _master = new HashMap<String, DisplayKeyValue>();
    Map<String, CompiledDisplayKey> allKeys = new HashMap<String, CompiledDisplayKey>();

    Collection<? extends GWLanguage> confLocales = MetadataDependencies.getLocaleFactory().getAllLanguages();

    // Load the list of all the properties files into the system
    for (GWLanguage s : confLocales) {
      // Configured locales are loaded fully, with tokens resolved. These are the only maps that
      // lookups ever read.
      Map<String, DisplayKeyValue> lmap = loadDisplayKeyMapForLocale(s);
      _propertiesByLocale.put(s.getCode(), lmap);
    }

    // get the list of properties in the default locale
    _defaultLocaleProperties = _propertiesByLocale.get(_defaultApplicationLanguage.getCode());
    // Without the default locale among the configured ones there is no fallback map, so loading
    // fails here.
    if (_defaultLocaleProperties == null)
      throw new IllegalStateException(String.format(
          "The set of configured languages %s does not include the default application language %s",
          _propertiesByLocale.keySet(), _defaultApplicationLanguage.getCode()));

    // The default locale comes first, so its values become the _master entries and its argument
    // counts are the first ones each key is compiled with.
    for (String locale : getAllLocalesOrdered(confLocales)) {
      Map<String, DisplayKeyValue> lmap = _propertiesByLocale.get(locale);
      if (lmap == null) {
        // Unconfigured locales only contribute keys and argument counts. Their map is not kept, so
        // lookups never see them.
        lmap = loadDisplayKeyMapForUnconfiguredLocale(locale);
      }
      if (lmap != null) {
        for (Map.Entry<String, DisplayKeyValue> entry : lmap.entrySet()) {
          checkAndAddKey(allKeys, entry);
        }
      }
    }

    // Keys from any locale, configured or not, are reported if the default locale lacks them.
    checkForMissingKeys(allKeys.keySet());

    ArrayList<CompiledDisplayKey> allKeysList = new ArrayList<CompiledDisplayKey>(allKeys.values());
    allKeysList.trimToSize();
    _allKeys = Collections.unmodifiableCollection(allKeysList);
    // Cleared after _allKeys is replaced, so display key types rebuilt afterwards see the new key
    // set.
    DisplayKeyTypeLoader.getInstance().clearCache();

    // Errors found by loadIntoMap were already logged when found, so they appear again here.
    logErrors();
  }

  /**
   * The first locale to supply a key sets its _master value and its starting argument count. A
   * later locale with more arguments replaces the compiled key and keeps its files; for example,
   * counts 1 then 2 give a key compiled with 2. A locale with fewer arguments only logs the
   * warning.
   */
  private void checkAndAddKey(Map<String, CompiledDisplayKey> keys, Map.Entry<String, DisplayKeyValue> entry) {
    String key = entry.getKey();
    int numArgs = GWMessageFormat.getNumArgs(entry.getValue().value);
    CompiledDisplayKey existing = keys.get(key);
    CompiledDisplayKey compiledKey = existing;
    if (existing == null) {
      compiledKey = new CompiledDisplayKey(key, numArgs);
      keys.put(key, compiledKey);
      _master.put(key, entry.getValue());
    } else if (existing.getNumArgs() != numArgs) {
      String warning = "Display key found with different argument lists across locales: " + key;
      PLLoggerCategory.CONFIG_DISPLAY.warn(warning);
      if (existing.getNumArgs() < numArgs) {
        compiledKey = new CompiledDisplayKey(key, numArgs);
        compiledKey.addFiles(existing.getFiles());
        compiledKey.addFile(entry.getValue().file);
        keys.put(key, compiledKey);
      }
    }
    // For a replaced key this adds the same file a second time; the set keeps one copy.
    compiledKey.addFile(entry.getValue().file);
  }

  private void logErrors() {
    for (String msg : _errors) {
      LoggerCategory.CONFIG.error(msg);
    }
  }

  private Map<String, DisplayKeyValue> loadDisplayKeyMapForLocale(GWLanguage locale) {
    Map<String, DisplayKeyValue> lmap = new HashMap<String, DisplayKeyValue>();
    File[] resources;
    // If the locale is the default application language or
    // the default application language begins with the locale's code
    // then include auto resolved display files.
    // Otherwise, do not include auto resolved files.
    String localeCode = locale.getCode();
    String defaultLocale = _defaultApplicationLanguage.getCode();
    // Auto resolved files are included for the default locale and for any locale whose code is a
    // prefix of the default's. With default "en_US", both "en_US" and "en" qualify, but "fr" does
    // not.
    if (localeCode.equals(defaultLocale) ||
        defaultLocale.startsWith(localeCode)) {
      resources = CommonsConfigResourceKeys.DISPLAY_PROPERTIES.getFilesForLocaleCode(locale.getCode(),
          /*include locale variants*/true, /*include auto resolved display files*/true);
    } else {
      resources = CommonsConfigResourceKeys.DISPLAY_PROPERTIES.getFilesForLocaleCode(locale.getCode(),
          /*include locale variants*/true, /*include auto resolved display files*/false);
    }

    // the properties file(s) are loaded in the opposite order from the config resource's natural ordering.
    resources = ArrayUtil.reverse(resources);
    // loadIntoMap overwrites existing keys, so the last file loaded wins. After the reverse, the
    // file first in the resource's natural order takes precedence.
    for (File displayFile : resources) {
      loadIntoMap(displayFile, lmap, _errors);
    }

    // Resolve all tokens
    PropertiesTokensHandler.resolveAllTokens(lmap, _errors);

    return lmap;
  }

  /**
   * Values stay unresolved here, so checkAndAddKey counts arguments on the raw text.
   */
  private Map<String, DisplayKeyValue> loadDisplayKeyMapForUnconfiguredLocale(String locale) {
    Map<String, DisplayKeyValue> lmap = new HashMap<String, DisplayKeyValue>();
    MultiDirectory dir = CommonsConfigResourceKeys.LOCALE_DIR.getDirs();
    MultiDirectory subdir = dir.getDir(locale);
    // Only files named display.properties are read. They are loaded in reverse, so again the first
    // one in directory order wins.
    File[] resources = subdir.getFiles("display.properties");
    // the properties file(s) are loaded in reverse order
    for (int i = resources.length - 1; i >= 0; i--) {
      loadIntoMap(resources[i], lmap, _errors);
    }
    // Do not resolve the tokens at this point.


    return lmap;
  }

  /**
   * Load a file of keys and messages into the map, checking for case sensitive keys,
   * and invalid Display Key formats.
   *
   * @param file   properties file to load, must exist
   * @param map    where to put display keys and messages read from file
   * @param errors a list in which errors may be queued, just in case
   */
  public static void loadIntoMap(File file, final Map<String, DisplayKeyValue> map, final List<String> errors) {
    // The capitalization check is per file, so a key and a differently capitalized one in two
    // files are both kept. Within one file the first spelling wins, and an illegal key still
    // claims its spelling.
    final CiHashMap<String, String> check = new CiHashMap<String, String>();
    try {
      DisplayProperties props = new DisplayProperties(file);

      for (Map.Entry<String, String> entry : props.toMap().entrySet()) {
        String key = entry.getKey();

        // handle case sensitive dups
        String dup = check.put(key, key);
        if (dup == null) {
          // handle invalid characters
          if (legalDisplayKey(key, /*allow '.'*/true)) {
            map.put(key, new DisplayKeyValue(entry.getValue(), file));
          } else {
            String err = "The Display Key: " + key + " is illegally formatted.  "
                + "Please ensure that all Display Keys are a combination of alphanumeric, 'underscore', and 'dot' characters.";
            errors.add(err);
            PLLoggerCategory.CONFIG.error(err);
          }
        } else {
          String err = "The Display Key: " + key + " has a different capitalization than " + dup;
          errors.add(err);
          PLLoggerCategory.CONFIG.error(err);
        }
      }
    }
    catch (Exception e) {
      // A read or parse failure goes to Assert.check, not to errors. Keys already put from this
      // file stay in the map.
      Assert.check("Unable to load display property file \"" + file.getPath() + "\": " + e.getClass() + " - " + e.getMessage());
    }
  }

  /**
   * Is this string a valid DisplayKey identifier, optionally allowing '.'?
   */
  public static boolean legalDisplayKey(CharSequence seq, boolean allowDot) {
    return IdentifierUtil.isValidIdentifier(seq, allowDot, true);
  }

  /**
   * Checks the display keys for any keys that are missing in the default locale for
   * this application.
   *
   * @param keys to validate in the default locale
   */
  private void checkForMissingKeys(Set<String> keys) {
    for (String key : keys) {
      if (!_defaultLocaleProperties.containsKey(key)) {
        _errors.add("Default application locale (" + _defaultApplicationLanguage.getCode() + ") missing display key: " + key);
      }
    }
  }

  /**
   * Get the string value for the key in the current or the default locale.  If the key is not
   * found then the key itself is returned.
   *
   * @param useDefaultLocale indicates whether the value should be looked up in the default locale
   * @param key              which you wish to get the value for
   * @return the key if not found, otherwise the display value, formatted when args are given
   */
  private String getPropertyImpl(String key, Object[] args, boolean useDefaultLocale) {
    GWLanguage locale;
    // Current-locale lookups use the default language until common dependencies are set, except in
    // the IDE. So does any lookup made before startup, which starts the instance first.
    if ((!useDefaultLocale && PLDependencies.getCommonDependencies() == null && !CommonServices.getPlatformHelper().isInIDE()) || _defaultApplicationLanguage == null) {
      ensureConfigLoaded();
      locale = _defaultApplicationLanguage;
    } else {
      locale = useDefaultLocale ? _defaultApplicationLanguage : MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
    }
    assert locale != null :
        "Locale should always be resolved successfully (should never return null)";
    return getPropertyImpl(locale, key, args);
  }

  /**
   * A missing key comes back as the tag itself, so untranslated text shows its key.
   */
  private String getPropertyImpl(GWLanguage locale, String key, Object[] args) {
    String displayKey = null;
    final DisplayKeyValue value = resolveDisplayKey(locale, key);
    if (value != null) displayKey = value.value;

    // If we are in pseudo-translation mode we want to make it really obvious
    // when we have a display key that didn't get translated that should be.
    if (displayKey != null && _useFakeTranslation && _pseudoLocalize.equals(locale.getCode())) {
      // This applies to values found through the default-locale fallback too. It runs before
      // formatting, so the arguments themselves are not pseudo-localized.
      displayKey = PseudoLocalize.pseudoString(displayKey);
    }

    // if no value is found return the tag for display in order to show untranslated items
    if (displayKey == null) {
      // Returned unformatted even when args are given.
      return key;
    } else if (args != null) {
      // fill in the message format args
      return formatProperty(displayKey, args);
    } else {
      // no message format arguments therefore return the key raw as it exists in the properties file
      return displayKey;
    }
  }

  /**
   * Get the raw string value for the given key in the given locale.  If no value exists and
   * {@code useDefaultLocale} is set then check the default locale of the application.
   *
   * @return the properties value for the given key, or null if none exists
   */
  public String getRawPropertyInLocale(GWLanguage locale, String key, boolean useDefaultLocale) {
    // Unlike resolveDisplayKey, an unconfigured locale gives null even with the fallback flag, and
    // the default locale is consulted only when the flag is set. Values are never formatted.
    String value = null;
    final Map<String, DisplayKeyValue> localeProperties =
        _propertiesByLocale.get(locale.getCode());

    if (localeProperties != null) {
      // Check if key exists in the map for the requested locale
      // These are the name value pairs from the properties file
      DisplayKeyValue result = localeProperties.get(key);
      if (result == null && useDefaultLocale) {
        // If the result does not exist in the locality requested then check the
        // the default locale properties.
        DisplayKeyValue defaultResult = _defaultLocaleProperties.get(key);
        value = defaultResult == null ? null : defaultResult.value;
      } else {
        value = result == null ? null : result.value;
      }
    }

    return value;
  }

  private DisplayKeyValue resolveDisplayKey(String key, boolean useDefaultLocale) {
    GWLanguage locale;
    // Unlike getPropertyImpl, there is no IDE exception here: without common dependencies the
    // default language is always used.
    if (PLDependencies.getCommonDependencies() == null || _defaultApplicationLanguage == null) {
      ensureConfigLoaded();
      locale = _defaultApplicationLanguage;
    } else {
      // Either way the default locale stays the fallback, so useDefaultLocale only picks which
      // locale is tried first.
      locale = useDefaultLocale ? _defaultApplicationLanguage : MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
    }
    assert locale != null :
        "Locale should always be resolved successfully (should never return null)";
    return resolveDisplayKey(locale, key);
  }

  /**
   * Get the value for the given key for the given locale, falling back to the default locale.
   *
   * @return the value for the given key, or null if none exists
   */
  private DisplayKeyValue resolveDisplayKey(GWLanguage locale, String key) {

    ArgCheck.nonNull(locale, "locale");

    String language = locale.getCode();
    DisplayKeyValue result = null;

    // An unconfigured language code finds no map and goes straight to the default locale.
    final Map<String, DisplayKeyValue> localeProperties = _propertiesByLocale.get(language);

    if (localeProperties != null) {
      result = localeProperties.get(key);
    }

    if (result == null && _defaultLocaleProperties != null) {
      // If the result does not exist in the locality requested then check the
      // the default locale properties.
      PLLoggerCategory.CONFIG_DISPLAY.trace("Default locale properties are not initialized. Using fake translation for display key {}", key);
      result = _defaultLocaleProperties.get(key);
    }

    return result;
  }

  /**
   * Find a Gosu available LanguageType by all possible means.  If "user" is specified, that takes
   * precedence over any other choice.  If "user" is not specified then the "Accept-Language" header sent
   * from the browser is used.  If none of these lead to a Locale then the deployment default Locale is used.
   *
   * @param userLanguageTypecode A "Locale" (as the string version of LanguageType) or null.
   * @param acceptLanguageHeader   Used as an additional factor to resolve language.
   * @return the resolved language
   */
  GWLanguage resolveLocale(String userLanguageTypecode, String acceptLanguageHeader) {
    if (userLanguageTypecode != null) {
      // A code the factory does not know falls through to the header rather than failing.
      GWLanguage result = MetadataDependencies.getLocaleFactory().getLanguageByCode(userLanguageTypecode);
      if (result != null) {
        return result;
      }
    }

    return getLocaleByHeader(acceptLanguageHeader);
  }

  private GWLanguage getLocaleByHeader(String acceptLanguageHeader) {
    // A null header is not cached and simply gets the current default.
    if (acceptLanguageHeader == null) {
      return _defaultApplicationLanguage;
    }

    // The cache is keyed by the exact header text. Entries keep whichever language was default
    // when stored, and only stop() clears them.
    GWLanguage cachedLocale = _localeByHeader.get(acceptLanguageHeader);
    if (cachedLocale == null) {

      // based on the "Accept-Language" header, search through and find a locale this application can run in
      ArrayList<ULocale> uLocales = new ArrayList<ULocale>();

      // The candidates are the virtual language codes, and acceptLanguage picks the best of them
      // by the header's quality weights.
      Collection<? extends String> virtualLanguages = MetadataDependencies.getLocaleFactory().getAllVirtualLanguageCodes();

      for (String code : virtualLanguages) {
        uLocales.add(new ULocale(code));
      }
      ULocale localeArray[] = new ULocale[uLocales.size()];
      uLocales.toArray(localeArray);
      ULocale acceptedHeader = ULocale.acceptLanguage(acceptLanguageHeader, localeArray, null);
      if (acceptedHeader != null) {
        // The match's string form, such as "fr_FR", is mapped back to a virtual language.
        cachedLocale = MetadataDependencies.getLocaleFactory().getVirtualLanguageByCode(acceptedHeader.toString());
      }

      if (cachedLocale == null) {
        // no match so store the default application locale
        cachedLocale = _defaultApplicationLanguage;
      }

      // Concurrent callers may compute the same header twice; the last put wins.
      _localeByHeader.put(acceptLanguageHeader, cachedLocale);
    }

    return cachedLocale;
  }

  /**
   * Returns the default application language.
   *
   * @return the default application locale
   */
  public GWLanguage getDefaultApplicationLanguage() {
    if (_defaultApplicationLanguage == null) {
      return calculateDefaultApplicationLanguage();
    }
    return _defaultApplicationLanguage;
  }

  /**
   * Live internal map holding only configured locales; null before loading.
   */
  public Map<String, Map<String, DisplayKeyValue>> getPropertiesByLocaleMap() {
    return _propertiesByLocale;
  }

  /**
   * A non-null value makes ensureConfigLoaded treat the instance as started, so it will not load
   * the property maps.
   */
  public void setDefaultApplicationLanguage(GWLanguage defaultApplicationLanguage) {
    _defaultApplicationLanguage = defaultApplicationLanguage;
  }

  /**
   * Obtains a locale for the given {@code code}. If no matching locale is found, the lookup
   * degrades to the parent locale code (e.g. language_country to language) until one is found.
   *
   * @param code to get the language-country-variant for
   * @return the Locale matching the {@code code}, or null if no locale seems suitable
   */
  GWLanguage resolveLocaleByCode(String code) {
    // An unknown code such as "fr_BE" is retried with its parent code. The recursion stops with
    // null once no parent code is left.
    GWLanguage result = MetadataDependencies.getLocaleFactory().getLanguageByCode(code);
    if (result == null) {
      String locale = LocaleUtil.getParentLocaleCode(code);
      if (locale != null) {
        return resolveLocaleByCode(locale);
      }
    }
    return result;
  }

  /**
   * Locates all locales seeded by this application and return an ordered list of locale
   * codes - sorted using the following rules:
   * <ol>
   * <li>The default locale comes first</li>
   * <li>Then the configured locales</li>
   * <li>Then <code>en_US</code></li>
   * <li>Then all remaining locales</li>
   * </ol>
   *
   * @return a List of locale codes in order
   */
  private List<String> getAllLocalesOrdered(Collection<? extends GWLanguage> configLocales) {
    // The set merges a locale found under several locale roots into one entry.
    Set<String> all = new HashSet<String>();

    // search all locale directories and collect all names of directories containing
    // a file display.properties - these are names of locales - like "fr_BE"
    MultiDirectory dir = CommonsConfigResourceKeys.LOCALE_DIR.getDirs();
    File[] locales = dir.resolve();
    for (File parent : locales) {
      // listFiles gives null for a root that is not a directory or cannot be read; such roots are
      // skipped.
      File[] splits = parent.listFiles();
      if (splits == null) {
        continue;
      }

      for (File split : splits) {
        if (!split.isDirectory()) {
          continue;
        }
        File displays = new File(split, "display.properties");
        if (displays.exists()) {
          // Only directories holding a display.properties file count, so a configured locale
          // without one never contributes keys.
          all.add(displays.getParentFile().getName());
        }
      }
    }

    // now sort the locales in our specific order
    String defLocale = getDefaultApplicationLanguage().getCode();
    List<String> ordered = new ArrayList<String>(all.size());

    // The default locale goes first, so it is the first to supply each key's value and argument
    // count.
    if (all.remove(defLocale)) {
      ordered.add(defLocale);
    }

    for (GWLanguage l : configLocales) {
      String s = l.getCode();
      if (all.remove(s)) {      // remove is the "constant"-time containsAndRemove for sets
        ordered.add(s);
      }
    }
    if (all.remove(GW_DEF_LOCALE)) {
      ordered.add(GW_DEF_LOCALE);
    }
    // Remaining locales come in HashSet order, which is unspecified.
    for (String s : all) {
      ordered.add(s);
    }

    return ordered;
  }
}

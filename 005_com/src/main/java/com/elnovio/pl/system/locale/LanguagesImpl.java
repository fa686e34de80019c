package com.elnovio.pl.system.locale;

import com.google.common.collect.Lists;
import com.elnovio.commons.config.LocaleCatalog;
import com.elnovio.commons.config.WellKnownBundles;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocaleUtil;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.ibm.icu.util.ULocale;

import gw.config.ExecutionMode;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import typekey.LanguageType;

@SuppressWarnings("SameParameterValue")
public class LanguagesImpl implements Languages {
  /**
   * Pseudo-translation is on only when the system property is set. Its value is then compared to
   * language codes in getPropertyImpl.
   */
  private static final boolean _useFakeTranslation = System.getProperty("gw.pseudo.language") != null;

  private static final String _pseudoLocalize = System.getProperty("gw.pseudo.language");

  private static final String GW_DEF_LOCALE = "en_US";
  
  /** Display keys per configured language code, including the root files */
  private Map<String, Map<String, DisplayKeyValue>> _propertiesByLocale;

  /**
   * Per-language maps built without the root files, except for en_US and the locales it falls
   * under. getMissingDisplayKeys compares these with _master.
   */
  private Map<String, Map<String, DisplayKeyValue>> _propertiesByLocaleNoFallback;
  
  /** The display keys of the en_US locale */
  private Map<String, DisplayKeyValue> _defaultLocaleProperties;
  
  private Collection<CompiledDisplayKey> _allKeys;
  
  /**
   * The first value seen for each key across all locales, in getAllLocalesOrdered order.
   */
  private Map<String, DisplayKeyValue> _master;

  private List<String> _errors;

  private GWLanguage _defaultApplicationLanguage;
  /**
   * Filled lazily by getLocaleByHeader and emptied by stop(). Only non-null languages are stored,
   * since ConcurrentHashMap rejects null values.
   */
  private final ConcurrentHashMap<String, GWLanguage> _localeByHeader = new ConcurrentHashMap<String, GWLanguage>();

  public static void init() {
    PLDependencies.setLanguages(new LanguagesImpl());
  }

  private LanguagesImpl() {
  
  }
  
  @Override
  public GWLanguage getGWLanguage(LanguageType language, String acceptLanguageHeader) {
    String languageTypecode = (language == null) ? null : language.getCode();
    return resolveLocale(languageTypecode, acceptLanguageHeader);
  }

  @Override
  public boolean hasProperty(String tag) {
    DisplayKeyValue value = resolveDisplayKey(tag, false);
    return value != null;
  }

  /**
   * Get the value of the specified key.
   */
  @Override
  public String getProperty(String displayKeyTag) {
    return getPropertyImpl(displayKeyTag, null, false);
  }

  @Override
  public String getProperty(String displayKeyTag, Object[] msgArgs) {
    return getPropertyImpl(displayKeyTag, msgArgs, false);
  }

  @Override
  public String formatProperty(String pattern, Object[] msgArgs) {
    return GWMessageFormat.format(pattern, msgArgs);
  }

  @Override
  public String getPropertyInDefaultLocale(String displayKeyTag) {
    return getPropertyImpl(displayKeyTag, null, true);
  }

  @Override
  public String getPropertyInLocale(GWLanguage locale, String displayKeyTag) {
    return getPropertyImpl(locale, displayKeyTag, null);
  }

  @Override
  public File getPropertyFile(GWLanguage locale, String displayKeyTag) {
    final DisplayKeyValue value = resolveDisplayKey(locale, displayKeyTag);
    return (value != null) ? value.file : null;
  }

  @Override
  public String getPropertyInDefaultLocale(DisplayKey key) {
    return getPropertyImpl(key.getTag(), null, true);
  }

  @Override
  public String getPropertyInDefaultLocale(DisplayKey key, Object msgArg) {
    return getPropertyImpl(key.getTag(), new Object[] {msgArg}, true);
  }

  @Override
  public String getPropertyInDefaultLocale(DisplayKey key, Object[] msgArgs) {
    return getPropertyImpl(key.getTag(), msgArgs, true);
  }

  @Override
  public void reload() {
    initPropertyMaps();
  }

  @Override
  public Collection<CompiledDisplayKey> getAllKeys() {
    return _allKeys;
  }

  @Override
  public GWLanguage[] getAllLocales() {
    final Collection<? extends GWLanguage> allLocales = MetadataDependencies.getLocaleFactory().getAllLanguages();
    return allLocales.toArray(new GWLanguage[allLocales.size()]);
  }
  
  @Override
  public List getErrors() {
    return _errors;
  }

  @Override
  public void ensureConfigLoaded() {
    // _defaultApplicationLanguage doubles as the loaded flag. stop() clears it, so the next call
    // that needs config runs start() again.
    if (_defaultApplicationLanguage == null) {
      try {
        start();
      } catch (Exception e) {
        ExceptionUtil.throwUnchecked(e);
      }
    }
  }
  
  @Override
  public void start() throws Exception {
    // The default language is set before the maps are built because getAllLocalesOrdered and
    // checkForMissingKeys read it.
    _defaultApplicationLanguage = calculateDefaultApplicationLanguage();
    clearInternalCache();
    initPropertyMaps();
  }
    
  @Override
  public void stop() throws Exception {
    _defaultApplicationLanguage = null;
    _localeByHeader.clear();
  }
  
  /**
   * Finds the display keys that are missing in each configured locale.
   *
   * @return a map from locale code to the known display keys that the locale does not define.
   */
  public Map<String, Map<String, DisplayKeyValue>> getMissingDisplayKeys() {
    // TreeMaps keep the result sorted by locale code and by key. Locales with nothing missing are
    // left out.
    final Map<String, Map<String, DisplayKeyValue>> missing = new TreeMap<String, Map<String, DisplayKeyValue>>();
    for (Map.Entry<String, Map<String, DisplayKeyValue>> entry : _propertiesByLocaleNoFallback.entrySet()) {
      final Map<String, DisplayKeyValue> existing = entry.getValue();
      final Map<String, DisplayKeyValue> diff = new TreeMap<String, DisplayKeyValue>();
      for (Map.Entry<String, DisplayKeyValue> master : _master.entrySet()) {
        if (!existing.containsKey(master.getKey())) {
          diff.put(master.getKey(), master.getValue());
        }
      }
      if (diff.size() > 0) {
        missing.put(entry.getKey(), diff);
      }
    }
    return missing;
  }

  ////////////////////////////////
  // Private 
  ////////////////////////////////
  
  private void clearInternalCache() {
    _propertiesByLocale = null;
    _propertiesByLocaleNoFallback = null;
    _defaultLocaleProperties = null;
    _allKeys = null;
    _master = null;
    _errors = null;
  }

  private GWLanguage calculateDefaultApplicationLanguage() {
    return MetadataDependencies.getLocaleFactory().getDefaultLanguage(); 
  } 

  /**
   * Initialize the display key map.
   */
  private void initPropertyMaps() {
    _propertiesByLocale = new HashMap<String, Map<String, DisplayKeyValue>>();
    _propertiesByLocaleNoFallback = new HashMap<String, Map<String, DisplayKeyValue>>();
    _errors = new ArrayList<String>();
    _master = new HashMap<String, DisplayKeyValue>();
    final Map<String, CompiledDisplayKey> allKeys = new HashMap<String, CompiledDisplayKey>();

    final Collection<? extends GWLanguage> confLocales = MetadataDependencies.getLocaleFactory().getAllLanguages();
    for (GWLanguage locale : confLocales) {
      _propertiesByLocale.put(locale.getCode(), loadDisplayKeyMapForLocale(locale, true));
      _propertiesByLocaleNoFallback.put(locale.getCode(), loadDisplayKeyMapForLocale(locale, false));
    }

    // The fallback map is always the en_US one, not the configured default language's map. Startup
    // fails if en_US is not a configured language.
    _defaultLocaleProperties = _propertiesByLocale.get(GW_DEF_LOCALE);

    if (_defaultLocaleProperties == null) {
      throw new IllegalStateException(String.format("The set of configured languages %s does not include the default application language %s", _propertiesByLocale.keySet(), _defaultApplicationLanguage.getCode()));
    }

    // Order matters here. The first locale that defines a key fixes its _master value and its
    // starting argument count, so the default application language wins over the others.
    for (String code : getAllLocalesOrdered(confLocales)) {
      Map<String, DisplayKeyValue> values = _propertiesByLocale.get(code);
      // Codes that exist in the catalog but are not configured are read here only to collect keys
      // and argument counts. Their tokens are not resolved, and their map is not stored.
      if (values == null) {
        values = loadDisplayKeyMapForUnconfiguredLocale(code);
      }

      if (values != null) {
        // collect the keys and check for argument count mismatches across locales
        for (Map.Entry<String, DisplayKeyValue> entry : values.entrySet()) {
          checkAndAddKey(allKeys, entry);
        }
      }
    }

    // Every key found in any locale must also be in the en_US map (root files included). Otherwise
    // an error is recorded and logged, not thrown.
    checkForMissingKeys(allKeys.keySet());

    //convert to an unmodifiable collection
    ArrayList<CompiledDisplayKey> allKeysList = new ArrayList<CompiledDisplayKey>(allKeys.values());
    allKeysList.trimToSize();
    // Read-only because the same collection is handed out by getAllKeys until the next reload.
    _allKeys = Collections.unmodifiableCollection(allKeysList);

    logErrors();
  }

  /**
   * Registers the first occurrence of each key, with the value that goes into _master. When
   * locales disagree on the argument count, the larger count is kept. For example, "{0}" in one
   * locale and "{0} {1}" in another gives 2; a smaller count never replaces a larger one.
   */
  private void checkAndAddKey(Map<String, CompiledDisplayKey> keys, Map.Entry<String, DisplayKeyValue> entry) {
    final String key = entry.getKey();
    final int numArgs = GWMessageFormat.getNumArgs(entry.getValue().value);
    final CompiledDisplayKey existing = keys.get(key);
    CompiledDisplayKey compiledKey = existing;
    if (existing == null) {
      compiledKey = new CompiledDisplayKey(key, numArgs);
      keys.put(key, compiledKey);
      _master.put(key, entry.getValue());
    } else {
      if (existing.getNumArgs() != numArgs) {
        final String warning = "Display key found with different argument lists across locales: " + key;
        PLLoggerCategory.CONFIG_DISPLAY.warn(warning);
        if (existing.getNumArgs() < numArgs) {
          compiledKey = new CompiledDisplayKey(key, numArgs);
          compiledKey.addFiles(existing.getFiles());
          compiledKey.addFile(entry.getValue().file);
          keys.put(key, compiledKey);
        }
      }
    }
    compiledKey.addFile(entry.getValue().file);
  }

  private void logErrors() {
    for (String error : _errors) {
      LoggerCategory.CONFIG.error(error);
    }
  }

  /** Gets the displayProperties defined for this locale. */
  private Map<String, DisplayKeyValue> loadDisplayKeyMapForLocale(GWLanguage language, boolean includeRoot) {
    final String languageCode = language.getCode();

    // en_US and the locales it falls under always include the root files
    if (!includeRoot && ((languageCode.equals(GW_DEF_LOCALE)) || GW_DEF_LOCALE.startsWith(languageCode))) {
      includeRoot = true;
    }

    List<File> files = LocaleCatalog.DEFAULT.getFiles(WellKnownBundles.DISPLAY_PROPERTIES, language.getCode(), true, includeRoot);
    Map<String, DisplayKeyValue> localeMap = new HashMap<String, DisplayKeyValue>();

    // The files are loaded in reverse order, so keys from earlier files overwrite those from later ones
    for (File displayFile : Lists.reverse(files)) {
      loadIntoMap(displayFile, localeMap, _errors);
    }
    // Tokens are resolved only for configured locales, after all files are merged.
    PropertiesTokensHandler.resolveAllTokens(localeMap, _errors);
    return localeMap;
  }

  private Map<String, DisplayKeyValue> loadDisplayKeyMapForUnconfiguredLocale(String code) {
    final Map<String, DisplayKeyValue> localeMap = new HashMap<String, DisplayKeyValue>();
    final List<File> files = LocaleCatalog.DEFAULT.getFiles(WellKnownBundles.DISPLAY_PROPERTIES, code);
    for (File file : Lists.reverse(files)) {
      loadIntoMap(file, localeMap, _errors);
    }
    return localeMap;
  }

  /**
   * Loads properties from the file into the map. The map contains the tag
   * and the DisplayKeyValue.
   *
   * @param propertiesFile the properties file
   * @param localeMap      the locale map
   * @param errorList      if an error occurs, put a string description in the list
   */
  public static void loadIntoMap(File propertiesFile, Map<String, DisplayKeyValue> localeMap, List<String> errorList) {
    // Case-insensitive map used to detect keys that differ only in capitalization
    final CiHashMap<String, String> collisionDetectionSet = new CiHashMap();
    try {
      DisplayProperties displayProperties = new DisplayProperties(propertiesFile);
      Iterator iterator = displayProperties.toMap().entrySet().iterator();

      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry) iterator.next();
        String key = (String) entry.getKey();

        // put returns the earlier spelling when a key matches it ignoring case. The first spelling
        // is kept and the later one is reported. This only detects collisions within one file.
        final String otherKey = collisionDetectionSet.put(key, key);
        if (otherKey == null) {
          if (legalDisplayKey(key, true)) {
            localeMap.put(key, new DisplayKeyValue((String) entry.getValue(), propertiesFile));
          } else {
            final String errorMsg = "The Display Key: " + key + " is illegally " + "formatted.  Please ensure that all Display Keys are a combination of " + "alphanumeric, 'underscore', and 'dot' characters.";

            errorList.add(errorMsg);
            PLLoggerCategory.CONFIG.error(errorMsg);
          }
        } else {
          final String errorMsg = "The Display Key: " + key + " has a different capitalization than " + otherKey;
          errorList.add(errorMsg);
          PLLoggerCategory.CONFIG.error(errorMsg);
        }
      }

    } catch (Exception e) {
      // The exception is not rethrown here; only a message is passed to Assert.check.
      Assert.check("Unable to load display property file \"" + propertiesFile.getPath() + "\": " + e.getClass() + " - " + e.getMessage());
    }
  }

  /**
   * Test a display key for legality.
   *
   * @param seqId     the display key tag as a CharSequence
   * @param acceptDot <tt>true</tt> iff the period character is allowable
   *
   * @return <tt>true</tt> iff the sequence is a legal display key
   */
  public static boolean legalDisplayKey(CharSequence seqId, boolean acceptDot) {
    return IdentifierUtil.isValidIdentifier(seqId, acceptDot, true);
  }
  

  private void checkForMissingKeys(Set<String> keys) {
    for (String key : keys) {
      if (!_defaultLocaleProperties.containsKey(key)) {
        _errors.add("Default application locale (" + _defaultApplicationLanguage.getCode() + ") missing display key: " + key);
      }
    }
  }

  private String getPropertyImpl(String displayKeyTag, Object[] msgArgs, boolean useDefaultLocale) {
    GWLanguage language;
    // The current language is used only when dependencies are available or in the IDE, and config
    // is already loaded. Otherwise, config is loaded and the default language is used.
    if (useDefaultLocale || PLDependencies.getCommonDependencies() != null || ExecutionMode.isIDE()) {
      if (_defaultApplicationLanguage == null) {
        ensureConfigLoaded();
        language = _defaultApplicationLanguage;
      } else {
        if (useDefaultLocale) {
          language = _defaultApplicationLanguage;
        } else {
          language = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
        }
      }
    } else {
      ensureConfigLoaded();
      language = _defaultApplicationLanguage;
    }

    assert language != null : "Locale should always be resolved successfully (should never return null)";
    return getPropertyImpl(language, displayKeyTag, msgArgs);
  }

  /**
   * Get the display property value for a specific locale.
   *
   * @param language       identifies the locale
   * @param displayKeyTag  key for display property
   * @param msgArgs        the args to the message or null
   *
   * @return the display property value for the specific locale, or the tag itself
   *         if there is no matching properties file or key
   */
  private String getPropertyImpl(GWLanguage language, String displayKeyTag, Object[] msgArgs) {
    final DisplayKeyValue value = resolveDisplayKey(language, displayKeyTag);
    String keyValue = (value != null) ? value.value : null;

    // Only the language whose code equals the system property value is pseudo-translated, and only
    // when a value was found.
    if (keyValue != null && _useFakeTranslation) {
      if (_pseudoLocalize.equals(language.getCode())) {
        keyValue = PseudoLocalize.pseudoString(keyValue);
      }
    }
    // An unknown key yields the tag itself, never null; msgArgs are ignored in that case.
    if (keyValue == null) {
      return displayKeyTag;
    } else if (msgArgs != null) {
      return formatProperty(keyValue, msgArgs);
    } else {
      return keyValue;
    }
  }

  @Override
  public String getRawPropertyInLocale(GWLanguage language, String key, boolean useDefault) {
    // An unconfigured language gives null even when useDefault is set. Fallback to en_US applies
    // only to configured languages.
    Map<String, DisplayKeyValue> localeProperties = _propertiesByLocale.get(language.getCode());
    if (localeProperties != null) {
      DisplayKeyValue result = localeProperties.get(key);
      if (result == null && useDefault) {
        DisplayKeyValue defaultResult = _defaultLocaleProperties.get(key);
        return (defaultResult == null) ? null : defaultResult.value;
      } else {
        return (result == null) ? null : result.value;
      }
    } else {
      return null;
    }
  }

  /**
   * Return a DisplayKeyValue for the specified key in the current or the
   * default application language.
   *
   * @return a DisplayKeyValue for the specified key or <tt>null</tt> if
   *         the display key is unknown
   */
  private DisplayKeyValue resolveDisplayKey(String tagname, boolean useDefaultLocale) {
    GWLanguage language;
    // Unlike getPropertyImpl, there is no IDE branch here. The current language is consulted only
    // when dependencies exist and config is already loaded.
    if (PLDependencies.getCommonDependencies() != null && _defaultApplicationLanguage != null) {
      if (useDefaultLocale) {
        language = _defaultApplicationLanguage;
      } else { 
        language = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
      }
    } else {
      ensureConfigLoaded();
      language = _defaultApplicationLanguage;
    }

    assert language != null : "Locale should always be resolved successfully (should never return null)";
    return resolveDisplayKey(language, tagname);
  }

  /**
   * This method looks up a display key in the requested locale. A fallback to the root locale is supported if there
   * is no value set at the requested locale.
   *
   * @param language the language whose locale (optional) should be queried.
   * @param tagName  the display key whose value we want to look up
   *
   * @return the DisplayKeyValue object or null if no value exists for the display key in the specified locale, including
   *         the root locale.
   */
  private DisplayKeyValue resolveDisplayKey(GWLanguage language, String tagName) {
    ArgCheck.nonNull(language, "locale");
    final String code = language.getCode();
    DisplayKeyValue result = null;
    // There is no fallback beyond the root files already merged into the map. A code that is not
    // configured gives null.
    final Map<String, DisplayKeyValue> localeProperties = _propertiesByLocale.get(code);
    if (localeProperties != null) {
      result = localeProperties.get(tagName);
    }
    return result;
  }

  /**
   * Determines the language to use from the user's language or, failing that,
   * the Accept-Language header.
   *
   * @param userLanguageTypecode the language typecode requested by the user or null if not set
   * @param acceptLanguageHeader the value of the Accept-Language header in the request.  May be null
   * @return the {@link GWLanguage} that should be used.
   */

  GWLanguage resolveLocale(String userLanguageTypecode, String acceptLanguageHeader) {
    GWLanguage userLocale = null;
    if (userLanguageTypecode != null) {
       // The typecode must match a configured language exactly. An unknown typecode falls through
       // to the header.
       userLocale = MetadataDependencies.getLocaleFactory().getLanguageByCode(userLanguageTypecode);
       if (userLocale != null) {
          return userLocale;
      }
    }
    
    return getLocaleByHeader(acceptLanguageHeader);
  }

  @Override
  public GWLanguage getDefaultApplicationLanguage() {
    // Before start() the default is recomputed on each call and not cached.
    if (_defaultApplicationLanguage == null) {
      return calculateDefaultApplicationLanguage();
    }
    return _defaultApplicationLanguage;
  }
  
  public Map<String, Map<String, DisplayKeyValue>> getPropertiesByLocaleMap() {
    return _propertiesByLocaleNoFallback;
  }
  
  public void setDefaultApplicationLanguage(GWLanguage defaultApplicationLanguage) {
    this._defaultApplicationLanguage = defaultApplicationLanguage;
  }
  
  private GWLanguage getLocaleByHeader(String acceptLanguageHeader) {
    // With no header, the default language is returned; it is null before start().
    if (acceptLanguageHeader == null) {
      return _defaultApplicationLanguage;
    }

    GWLanguage language = null;

    ArrayList<ULocale> uLocales = new ArrayList<ULocale>();
    Collection<? extends String> languages = MetadataDependencies.getLocaleFactory().getAllVirtualLanguageCodes();
    
    for (String languageCode : languages) {
      uLocales.add(new ULocale(languageCode));
    }
    
    ULocale[] localeArray = new ULocale[uLocales.size()];
    uLocales.toArray(localeArray);
    // ICU picks the best match among the virtual language codes, or null when none match.
    ULocale acceptedHeader = ULocale.acceptLanguage(acceptLanguageHeader, localeArray, null);
    
    if (acceptedHeader != null) {
      String acceptedCode = acceptedHeader.toString();
      language = _localeByHeader.get(acceptedCode);
      if (language == null) {
        language = MetadataDependencies.getLocaleFactory().getVirtualLanguageByCode(acceptedCode);
        if (language != null) {
          _localeByHeader.put(acceptedCode, language);
        }
      }
    }

    if (language == null) {
      language = _defaultApplicationLanguage;
    }

    return language;
  }


  /**
   * Walks up the parent chain until a configured language is found. Returns null once LocaleUtil
   * reports no parent.
   */
  GWLanguage resolveLocaleByCode(String languageCode) {
    GWLanguage language = MetadataDependencies.getLocaleFactory().getLanguageByCode(languageCode);
    
    if (language == null) {
      String parentCode = LocaleUtil.getParentLocaleCode(languageCode);
      if (parentCode != null) {
        language = resolveLocaleByCode(parentCode);
      }
    }
    
    return language;
  }
  
  /**
   * Returns a list of all possible locales in the following order:
   * 1) default application language
   * 2) configured locales
   * 3) en_US
   * 4) unconfigured locales.
   *
   * @param configuredLocales the configured locales
   * @return the list of all possible locales
   */
  private List<String> getAllLocalesOrdered(final Collection<? extends GWLanguage> configuredLocales) {
    Set<String> allLocales = LocaleCatalog.DEFAULT.getAllExistingLocales();
    String defLocale = getDefaultApplicationLanguage().getCode();

    List<String> ordered = new ArrayList<String>(allLocales.size());

    // Removing each code as it is placed keeps every code in the list once. Configured codes
    // absent from the catalog are skipped.
    if (allLocales.remove(defLocale))
      ordered.add(defLocale);

    for (GWLanguage locale : configuredLocales) {
      String code = locale.getCode();
      if (allLocales.remove(code))
        ordered.add(code);
    }

    if (allLocales.remove(GW_DEF_LOCALE))
      ordered.add(GW_DEF_LOCALE);

    for (String code : allLocales) {
      ordered.add(code);
    }

    return ordered;
  }
  
}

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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import typekey.LanguageType;

/**
 * Implementation of Languages.  Display keys are loaded from the display.properties files
 * of every configured language, with fallback to parent languages and the root file.
 */
public class LanguagesImpl implements Languages {
  /**
   * Both fields read the same system property. This flag guards the equals call at the lookup, so
   * _pseudoLocalize is never dereferenced while it is null.
   */
  private static final boolean _useFakeTranslation = (System.getProperty("gw.pseudo.language") != null);
  private static final String _pseudoLocalize = System.getProperty("gw.pseudo.language");

  /**
   * Keys of this locale and of its parent languages are always loaded together with the root
   * display.properties.
   */
  private static final String GW_DEF_LOCALE = "en_US";

  //data structures for storing and looking up display keys in all locales.
  //First level maps are storing locales as map keys and the second level maps are storing the display key tags/values
  //The absence of a map for a locale means that no display properties were found for that locale.
  private Map<String, Map<String, DisplayKeyValue>> _propertiesByLocale;
  /**
   * Holds the same language codes as _propertiesByLocale. It is loaded without forcing the root
   * file in, so getMissingDisplayKeys can see which keys a language leaves out.
   */
  private Map<String, Map<String, DisplayKeyValue>> _propertiesByLocaleNoFallback;

  //the root display.properties
  private Map<String, DisplayKeyValue> _rootLocaleProperties;

  //all known keys. Once populated we will pass this collection out to clients
  private Collection<CompiledDisplayKey> _allKeys;

  //global working set - contains the first DisplayKeyValue object encountered for each key
  private Map<String, DisplayKeyValue> _master;

  private List<String> _errors;
  private List<String> _warnings;

  /**
   * A null value means the service is not started. ensureConfigLoaded uses this to decide whether
   * to call start().
   */
  private GWLanguage _defaultApplicationLanguage;
  //key of a map here is the language code matched from an 'Accept-Language HTTP header' value and value of a map is GW locale for that code
  private final ConcurrentHashMap<String, GWLanguage> _localeByHeader = new ConcurrentHashMap<>();
  
  public static void init() {
    // Registers the only instance; the constructor is private.
    PLDependencies.setLanguages(new LanguagesImpl());
  }

  private LanguagesImpl() {
  }

  // =============================================================
  // PUBLIC METHODS
  /**
   * Params:
   * - language: The language typecode from user preferences.
   * - acceptLanguageHeader: The "Accept-Language" header value.
   * Returns: The "best match" from the user preferences and browser preferences.
   */
  @Override
  public GWLanguage getGWLanguage(LanguageType language, String acceptLanguageHeader) {
    // With no user preference, only the Accept-Language header decides the language.
    String languageTypecode = (language == null) ? null : language.getCode();
    return resolveLocale(languageTypecode, acceptLanguageHeader);
  }

  @Override
  public boolean hasProperty(String tag) {
    DisplayKeyValue value = resolveDisplayKey(tag, false);
    return value != null;
  }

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
    return GWMessageFormat.format( pattern, msgArgs );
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
    DisplayKeyValue value = resolveDisplayKey(locale, displayKeyTag);
    return (value != null) ? value.file : null;
  }

  @Override
  public String getPropertyInDefaultLocale(DisplayKey key) {
    return getPropertyImpl(key.getTag(), null, true);
  }

  @Override
  public String getPropertyInDefaultLocale(DisplayKey key, Object msgArg) {
    return getPropertyImpl(key.getTag(), new Object[]{msgArg}, true);
  }

  @Override
  public String getPropertyInDefaultLocale(DisplayKey key, Object[] msgArgs) {
    return getPropertyImpl(key.getTag(), msgArgs, true);
  }

  @Override
  public void reload() {
    // Rebuilds every display key map; the default language and the header cache are kept.
    initPropertyMaps();
  }

  @Override
  public Collection<CompiledDisplayKey> getAllKeys() {
    return _allKeys;
  }

  @Override
  public GWLanguage[] getAllLocales() {
    Collection<? extends GWLanguage> allLocales = getAllLanguages();
    // Returns a new array, so callers can change it without affecting the configured languages.
    return allLocales.toArray( new GWLanguage[allLocales.size()] );
  }

  @Override
  public List<String> getErrors() {
    return _errors;
  }

  @Override
  public List<String> getWarnings() {
    return _warnings;
  }

  @Override
  public void ensureConfigLoaded() {
    if (_defaultApplicationLanguage == null) {
      try {
        start();
      } catch (Exception e) {
        // start() declares checked exceptions; they are rethrown unchecked so callers on lookup
        // paths need no throws clause.
        ExceptionUtil.throwUnchecked(e);
      }
    }
  }

  // =============================================================
  // LIFECYCLE METHODS
  @Override
  public void start() throws Exception {
    // The default language is set before the maps are built. Lookups that happen while loading
    // then have a language to fall back on.
    _defaultApplicationLanguage = calculateDefaultApplicationLanguage();
    clearInternalCache();

    initPropertyMaps();
  }

  @Override
  public void stop() throws Exception {
    _defaultApplicationLanguage = null;
    // Clearing the default language makes the next ensureConfigLoaded run start() again.
    _localeByHeader.clear();
  }

  // =============================================================
  // INTERNAL METHODS
  public Map<String, Map<String, DisplayKeyValue>> getMissingDisplayKeys() {
    // Result is ordered by language code and then by key tag. Languages with nothing missing are
    // left out.
    Map<String, Map<String, DisplayKeyValue>> missing = new TreeMap<String, Map<String, DisplayKeyValue>>();
    // for each language...
    for (Map.Entry<String, Map<String, DisplayKeyValue>> entry : _propertiesByLocaleNoFallback.entrySet()) {
      Map<String, DisplayKeyValue> existing = entry.getValue();
      Map<String, DisplayKeyValue> diff = new TreeMap<String, DisplayKeyValue>();

      // copy the master map, and remove all entries that are in the existing map for that language
      for (Map.Entry<String, DisplayKeyValue> master : _master.entrySet()) {
        // A key counts as missing when it appears in _master (first value seen in any language)
        // but not in this language's own map.
        if (!existing.containsKey(master.getKey()))
          diff.put(master.getKey(), master.getValue());
      }
      // if we have some entries remaining, these are the missing for this language.
      if (diff.size() > 0)
        missing.put(entry.getKey(), diff);
    }

    return missing;
  }

  private void clearInternalCache() {
    _propertiesByLocale = null;
    _propertiesByLocaleNoFallback = null;
    _rootLocaleProperties = null;
    _allKeys = null;
    _master = null;
    _errors = null;
    _warnings = null;
  }

  protected Collection<? extends GWLanguage> getAllLanguages() {
    return MetadataDependencies.getLocaleFactory().getAllLanguages();
  }

  private GWLanguage calculateDefaultApplicationLanguage() {
    return MetadataDependencies.getLocaleFactory().getDefaultLanguage();
  }

  private void initPropertyMaps() {
    _propertiesByLocale = new HashMap<String, Map<String, DisplayKeyValue>>();
    _propertiesByLocaleNoFallback = new HashMap<String, Map<String, DisplayKeyValue>>();
    // The error list and _master must exist before loading, because loadIntoMap, token resolution
    // and checkAndAddKey write into them.
    _errors = new ArrayList<String>();
    _warnings = new ArrayList<String>();
    _master = new HashMap<String, DisplayKeyValue>();
    //<String keyTag, CompiledDisplayKey>
    Map<String, CompiledDisplayKey> allConfiguredKeys = new HashMap<String, CompiledDisplayKey>();

    Collection<? extends GWLanguage> confLanguages = getAllLanguages();
    for (GWLanguage lang : confLanguages) {
      _propertiesByLocale.put(lang.getCode(), loadDisplayKeyMapForLocale(lang, true));
      _propertiesByLocaleNoFallback.put(lang.getCode(), loadDisplayKeyMapForLocale(lang, false));
    }
    // The root map must be loaded before checkForMissingKeys, which looks keys up in it.
    _rootLocaleProperties = loadRootDisplayKeyMap();

    for( GWLanguage language : confLanguages ) {
      Map<String, DisplayKeyValue> keyMap = _propertiesByLocale.get( language.getCode() );
      if( keyMap != null ) {
        for( Map.Entry<String, DisplayKeyValue> entry : keyMap.entrySet() ) {
          checkAndAddKey( allConfiguredKeys, entry );
        }
      }
    }

    checkForMissingKeys(allConfiguredKeys.keySet());
    ArrayList<CompiledDisplayKey> allKeysList = new ArrayList<CompiledDisplayKey>(allConfiguredKeys.values());
    allKeysList.trimToSize();
    // The collection is handed to clients as is, so it is made read-only.
    _allKeys = Collections.unmodifiableCollection( allKeysList );

    logErrorsAndWarnings();
  }

  private void checkAndAddKey( Map<String, CompiledDisplayKey> keys, Map.Entry<String, DisplayKeyValue> entry ) {
    String key = entry.getKey();
    // Keys with the same tag can have different argument counts in different languages. The widest
    // count wins; for example, 1 argument in one language and 2 in another gives a compiled key
    // with 2.
    int numArgs = GWMessageFormat.getNumArgs( entry.getValue().value );

    CompiledDisplayKey existing = keys.get( key );
    CompiledDisplayKey compiledKey = existing;
    if( existing == null ) {
      compiledKey = new CompiledDisplayKey( key, numArgs );
      keys.put(key, compiledKey);
      //only add to the working set if its a unique new key
      _master.put(key, entry.getValue());
    } else if( existing.getNumArgs() != numArgs ) {
      String warning = "Display key found with different argument lists across locales: " + key;
      PLLoggerCategory.CONFIG_DISPLAY.warn( warning );
      if (existing.getNumArgs() < numArgs) {
        //we are using string args so always use the most number of args
        compiledKey = new CompiledDisplayKey(key, numArgs);
        compiledKey.addFiles(existing.getFiles());
        compiledKey.addFile(entry.getValue().file);
        keys.put(key, compiledKey);
      }
    }
    compiledKey.addFile( entry.getValue().file );
  }

  private void logErrorsAndWarnings() {
    for (String error : _errors)
      LoggerCategory.CONFIG.error(error);

    for (String warning : _warnings)
      LoggerCategory.CONFIG.warn(warning);
  }

  /**
   * Loads the display key properties for the given language, falling back to its parent languages.
   *
   * @param language the language to load the display keys for
   * @param includeRoot true if the root properties file should be included in the tree for properties
   */
  private Map<String, DisplayKeyValue> loadDisplayKeyMapForLocale(GWLanguage language, boolean includeRoot) {
    String languageCode = language.getCode();

    //the default locale and its parent languages always include the root properties file
    if (!includeRoot && (languageCode.equals(GW_DEF_LOCALE) || GW_DEF_LOCALE.startsWith(languageCode))) {
      includeRoot = true;
    }

    // includeRoot only adds the root file; the parent-language chain is always requested.
    return loadDisplayKeyMapForLocale(language.getCode(), true, includeRoot);
  }

  private Map<String, DisplayKeyValue> loadRootDisplayKeyMap() {
    // The empty language code selects the root display.properties on its own, with no fallback.
    return loadDisplayKeyMapForLocale("", false, false);
  }

  private Map<String, DisplayKeyValue> loadDisplayKeyMapForLocale(String languageCode, boolean fallback, boolean includeRoot) {
    List<File> files = LocaleCatalog.DEFAULT.getFiles(WellKnownBundles.DISPLAY_PROPERTIES, languageCode, fallback, includeRoot);
    Map<String, DisplayKeyValue> localeMap = new HashMap<String, DisplayKeyValue>();

    //Load the display properties files in reverse listed order,
    //so keys from files earlier in the list override those from later ones
    for (File displayFile : Lists.reverse(files)) {
      loadIntoMap(displayFile, localeMap, _errors);
    }

    // Tokens are resolved after every file in the chain is merged, so a value can refer to keys
    // defined in any file of that chain.
    PropertiesTokensHandler.resolveAllTokens(localeMap, _errors);
    return localeMap;
  }

  public static void loadIntoMap(File file, Map<String, DisplayKeyValue> map, List<String> errorList) {
    //use collision detection set to prevent 2 display keys that differ only by case
    //from being defined in a single display.properties file
    CiHashMap<String, String> collisionDetectionSet = new CiHashMap<String, String>();
    try {
      DisplayProperties displayProperties = new DisplayProperties(file);
      for (Map.Entry<String, String> entry : displayProperties.toMap().entrySet()) {
        String key = entry.getKey();
        Object otherKey = collisionDetectionSet.put(key, key);
        if (otherKey == null) {
          // An illegal key still takes up its case-insensitive slot, so a later variant of it in
          // the same file is reported as a capitalization clash.
          if (legalDisplayKey(key, true)) {
              map.put(key, new DisplayKeyValue(entry.getValue(), file));
          } else {
            String errorMsg = "The Display Key: " + key + " is illegally formatted.  " +
              "Please ensure that all Display Keys are a combination of alphanumeric, 'underscore', and 'dot' characters.";
            errorList.add(errorMsg);
            PLLoggerCategory.CONFIG.error(errorMsg);
          }
        } else {
          String errorMsg = "The Display Key: " + key + " has a different capitalization than " + otherKey;
          errorList.add(errorMsg);
          PLLoggerCategory.CONFIG.error(errorMsg);
        }
      }
    } catch (Exception e) {
      Assert.check("Unable to load display property file \"" + file.getPath() + "\": " + e.getClass() + " - " + e.getMessage());
    }
  }

  public static boolean legalDisplayKey(CharSequence seqId, boolean acceptDot) {
    return IdentifierUtil.isValidIdentifier(seqId, acceptDot, true);
  }

  /**
   * Adds a warning for every key that is missing from the root display.properties file.
   *
   * @param keys all configured display key tags
   */
  private void checkForMissingKeys(Set<String> keys) {
    for (String key : keys) {
      if (!_rootLocaleProperties.containsKey(key)) {
        String warning = "Root displaykey file (display.properties) missing display key: " + key;
        _warnings.add(warning);
      }
    }
  }

  /**
   * Checks to see if the CommonDependencies has been initialized.  Sometimes this is not the case and in this case
   * we need to use the default locale.
   */
  private String getPropertyImpl(String displayKeyTag, Object[] msgArgs, boolean useDefaultLocale) {
    GWLanguage language;
    // The current-locale provider is only asked once common dependencies are set, or in IDE mode,
    // and the default language is known. Otherwise config is loaded and the default language is
    // used.
    if ((useDefaultLocale || PLDependencies.getCommonDependencies() != null || ExecutionMode.isIDE())
        && (_defaultApplicationLanguage != null)) {
      language = useDefaultLocale ? _defaultApplicationLanguage : MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
    } else {
      // If config is not finished loading, set the locale
      ensureConfigLoaded();
      language = _defaultApplicationLanguage;
    }
    assert language != null : "Locale should always be resolved successfully (should never return null)";

    return getPropertyImpl(language, displayKeyTag, msgArgs);
  }

  /**
   * Looks the key up in the given language, falling back through parent languages and the root
   * file.
   */
  private String getPropertyImpl(GWLanguage language, String displayKeyTag, Object[] msgArgs) {
    DisplayKeyValue value = resolveDisplayKey(language, displayKeyTag);
    String keyValue = (value != null) ? value.value : null;

    //gw.pseudo.language debug feature: pseudo-localize display keys of the configured language
    if (keyValue != null) {
      // Pseudo-localization runs before argument formatting, so substituted arguments are left
      // unchanged.
      if (_useFakeTranslation && _pseudoLocalize.equals(language.getCode())) {
        keyValue = PseudoLocalize.pseudoString(keyValue);
      }
    }

    if (keyValue == null) {
      // A missing key yields its own tag rather than null, so callers always get a printable
      // string.
      return displayKeyTag;
    }

    if (msgArgs != null) {
      // Without arguments the stored value is returned as is, with no message formatting applied.
      return formatProperty(keyValue, msgArgs);
    }

    return keyValue;
  }
  
  @Override
  public String getRawPropertyInLocale(GWLanguage language, String key, boolean useDefault) {
    // useDefault picks the map with fallback; otherwise only the language's own files count.
    // Returns null for an unconfigured language or a missing key, not the tag.
    Map<String, DisplayKeyValue> localeProperties = null;
    if (useDefault)
      localeProperties = _propertiesByLocale.get(language.getCode());
    else
      localeProperties = _propertiesByLocaleNoFallback.get(language.getCode());
    
    if (localeProperties != null) {
      DisplayKeyValue result = localeProperties.get(key);
      return result == null ? null : result.value;
    } else {
      return null;
    }
  }

  private DisplayKeyValue resolveDisplayKey(String tagname, boolean useDefaultLocale) {
    GWLanguage language;

    // Unlike getPropertyImpl, there is no IDE-mode exception here. Without common dependencies the
    // default language is always used.
    if ((PLDependencies.getCommonDependencies() == null || _defaultApplicationLanguage == null)) {
      // config is not loaded yet for some reason, set the locale to avoid exceptions
      ensureConfigLoaded();
      language = _defaultApplicationLanguage;
    } else {
      language = useDefaultLocale ? _defaultApplicationLanguage : MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
    }

    assert language != null : "Locale should always be resolved successfully (should never return null)";

    return resolveDisplayKey(language, tagname);
  }

  /**
   * Helper method find a properties value for a display key tag.
   *
   * @param language    the locale to use, must not be null
   * @param tagName     the tag to look up a property for
   * @return  The value found, or null if it was not found.
   */
  private DisplayKeyValue resolveDisplayKey(GWLanguage language, String tagName) {
    //validation
    ArgCheck.nonNull(language, "locale");
    String code = language.getCode();

    DisplayKeyValue result = null;
    // A language that was not configured at load time has no map and resolves to null.
    Map<String, DisplayKeyValue> localeProperties = _propertiesByLocale.get(code);
    if (localeProperties != null) {
      result = localeProperties.get(tagName);
    }
    return result;
  }

  GWLanguage resolveLocale(String userLanguageTypecode, String acceptLanguageHeader) {
    // An exact match on the user's language code takes priority over the browser header.
    if (userLanguageTypecode != null) {
      // Attempt to interpret the user preference as an exact match
      GWLanguage userLocale = MetadataDependencies.getLocaleFactory().getLanguageByCode(userLanguageTypecode);
      if (userLocale != null) {
        return userLocale;
      }
    }
    return getLocaleByHeader(acceptLanguageHeader);
  }

  @Override
  public GWLanguage getDefaultApplicationLanguage() {
    if (_defaultApplicationLanguage == null) {
      return calculateDefaultApplicationLanguage();
    }
    return _defaultApplicationLanguage;
  }

  public Map<String, Map<String, DisplayKeyValue>> getPropertiesByLocaleMap() {
    return _propertiesByLocaleNoFallback;
  }

  public void setDefaultApplicationLanguage(GWLanguage defaultApplicationLanguage) {
    _defaultApplicationLanguage = defaultApplicationLanguage;
  }
  
  private GWLanguage getLocaleByHeader( String acceptLanguageHeader ) {
    
    // without a header, use the default application locale
    if (acceptLanguageHeader == null) {
      return _defaultApplicationLanguage;
    }

    GWLanguage language = null;

    // looking up the best matching language
    ArrayList<ULocale> uLocales = new ArrayList<ULocale>();
    // The candidate list is rebuilt on every call. The cache below only saves the code-to-language
    // lookup.
    Collection<? extends String> languages = MetadataDependencies.getLocaleFactory().getAllVirtualLanguageCodes();
    for (String languageCode : languages) {
      uLocales.add(new ULocale(languageCode));
    }

    ULocale[] localeArray = new ULocale[uLocales.size()];
    uLocales.toArray(localeArray);
    // Picks the best configured virtual language for the header's preference list, or null when
    // none matches.
    ULocale acceptedHeader = ULocale.acceptLanguage(acceptLanguageHeader, localeArray, null);

    if (acceptedHeader != null) {
      String code = acceptedHeader.toString();
      //look in the map
      language = _localeByHeader.get(code);
      if (language == null) {
        language = MetadataDependencies.getLocaleFactory().getVirtualLanguageByCode(code); //should return something, but use the default just in case
        if (language != null) {
          // add to the map
          _localeByHeader.put(code, language);
        }
      }
    }

    if (language == null) {
      language = _defaultApplicationLanguage;
    }
    
    return language;
  }

  GWLanguage resolveLocaleByCode(String languageCode) {
    // Search for an exact match
    GWLanguage language = MetadataDependencies.getLocaleFactory().getLanguageByCode(languageCode);
    if (language == null) {
      // Recursively search for a parent language
      String parentCode = LocaleUtil.getParentLocaleCode(languageCode);
      if (parentCode != null) {
        // Walks up the parent chain, for example from a region code to its bare language, until a
        // configured language is found. Returns null once no parent is left.
        language = resolveLocaleByCode(parentCode);
      }
    }
    return language;
  }
}

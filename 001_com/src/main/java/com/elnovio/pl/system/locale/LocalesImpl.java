package com.elnovio.pl.system.locale;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocaleUtil;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.util.FileFingerprint;
import com.elnovio.commons.util.PropertyKey;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Assert;
import com.elnovio.util.StringUtil;

import gw.util.CaseInsensitiveHashMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * This class manages the tasks related to translating
 * display keys into properties, and in general, organizing and maintaining
 * the localized Strings for the system.
 * <p/>
 * Whenever a display key resource file is changed or restarted, the properties
 * are loaded into memory, overwriting any previous content.
 */
public class LocalesImpl implements Locales {
    /**
     * The default Elnovio locale
     */
    private static final String GW_DEF_LOCALE = "en_US";

    /**
     * Cache of all display keys by locale.
     */
    private Map<String, Map<String, String>> _propertiesByLocale;
    /**
     * The display keys for the default locale.
     */
    private Map<String, String> _defaultLocaleProperties;
    /**
     * The collection of all in-use display keys.
     */
    private Collection<CompiledDisplayKey> _allKeys;
    /**
     * List of errors encountered while loading display keys.
     */
    private List<String> _errors;
    /**
     * Map of Display Key resource files and their timestamps,
     * used to determine whether any of the files has changed.  This field
     * is set to null if data is completely cleared.
     */
    private Map<File, FileFingerprint> _timestamps;
    /**
     * The default server-defined locale.
     */
    private GWLocale _defaultApplicationLocale;

    /**
     * Registers a new instance as the shared Locales. Nothing is loaded until start() runs, so
     * every lookup map is null before then.
     */
    public static void init() {
        PLDependencies.setLocales(new LocalesImpl());
    }

    /**
     * Private so that instances are created only through init().
     */
    private LocalesImpl() {
    }

    /**
     * Returns a Locale object with additional Elnovio-specific information,
     * given the language typecode and the HTTP Accept-Language header
     * for the request.
     *
     * @param language             the user-specified language, or null if none available
     * @param acceptLanguageHeader the "Accept-Language" header to parse
     * @return the Locale object for this request
     */
    public GWLocale getGWLocale(LanguageType language, String acceptLanguageHeader) {
        // A null language means there is no user preference, so resolution falls through to the
        // Accept-Language header.
        String languageTypecode = (language == null) ? null : language.getCode();
        return resolveLocale(languageTypecode, acceptLanguageHeader);
    }

    /**
     * See interface {@link Locales#hasProperty(PropertyKey)}
     */
    public boolean hasProperty(PropertyKey key) {
        // The lookup tries the request locale and then the default locale, so a key defined only
        // in the default locale still counts as present.
        String keyValue = resolveDisplayKey(key.getTag(), false);
        return keyValue != null;
    }

    /**
     * See interface {@link Locales#hasProperty(String)}
     */
    public boolean hasProperty(String tag) {
        String keyValue = resolveDisplayKey(tag, false);
        return keyValue != null;
    }


    /**
     * See interface {@link Locales#getProperty(PropertyKey)}.
     */
    public String getProperty(PropertyKey key) {
        // With no arguments the stored pattern is returned without any GWMessageFormat pass.
        return getPropertyImpl(key.getTag(), null, false);
    }

    /**
     * See interface {@link Locales#getProperty(String)}.
     */
    public String getProperty(String displayKeyTag) {
        return getPropertyImpl(displayKeyTag, null, false);
    }

    /**
     * See interface {@link Locales#getProperty(PropertyKey, Object[])}.
     */
    public String getProperty(PropertyKey key, Object[] msgArgs) {
        return getPropertyImpl(key.getTag(), msgArgs, false);
    }

    /**
     * See interface {@link Locales#getProperty(String, Object[])}.
     */
    public String getProperty(String displayKeyTag, Object[] msgArgs) {
        return getPropertyImpl(displayKeyTag, msgArgs, false);
    }

    /**
     * See interface {@link Locales#formatProperty(String, Object[])}.
     */
    public String formatProperty(String pattern, Object[] msgArgs) {
        return GWMessageFormat.format(pattern, msgArgs);
    }

    /**
     * See interface {@link Locales#getPropertyInDefaultLocale(String)}.
     */
    public String getPropertyInDefaultLocale(String displayKeyTag) {
        // Uses the default application locale, which is null before start() and after stop().
        return getPropertyImpl(displayKeyTag, null, true);
    }

    /**
     * See interface {@link Locales#getPropertyInLocale(GWLocale, String)}.
     */
    public String getPropertyInLocale(GWLocale locale, String displayKeyTag) {
        return getPropertyImpl(locale, displayKeyTag, null);
    }

    /**
     * See interface {@link Locales#getPropertyInDefaultLocale(PropertyKey)}.
     */
    public String getPropertyInDefaultLocale(PropertyKey key) {
        return getPropertyImpl(key.getTag(), null, true);
    }

    /**
     * See interface {@link Locales#getPropertyInDefaultLocale(PropertyKey, Object)}.
     */
    public String getPropertyInDefaultLocale(PropertyKey key, Object msgArg) {
        // The single argument is wrapped in a one-element array so that it goes through the same
        // path as the array overloads.
        return getPropertyImpl(key.getTag(), new Object[]{msgArg}, true);
    }

    /**
     * See interface {@link Locales#getPropertyInDefaultLocale(PropertyKey, Object[])}.
     */
    public String getPropertyInDefaultLocale(PropertyKey key, Object[] msgArgs) {
        return getPropertyImpl(key.getTag(), msgArgs, true);
    }

    /**
     * Refreshes the Display Key resources if any are newer than the loaded
     * content.
     */
    public void reload() {
        // Rebuilds only when a display key file was added, removed or modified. It also rebuilds
        // when _timestamps was nulled by filesChanged() or setDefaultApplicationLocale().
        if (filesHaveChanged()) {
            initPropertyMaps();
        }
    }

    /**
     * Returns an unmodifiable collection of all display keys
     * that are part of our configuration.
     *
     * @return Collection containing all known CompiledDisplayKey objects.
     */
    public Collection<CompiledDisplayKey> getAllKeys() {
        // Null until the first load. Each reload replaces the collection instead of changing it,
        // so a caller that holds the old one keeps the old keys.
        return _allKeys;
    }

    /**
     * Returns the list of all Elnovio supported Locales.
     *
     * @return list of all Locales
     */
    public GWLocale[] getAllLocales() {
        Collection<? extends GWLocale> allLocales = MetadataDependencies.getLocaleFactory().getAllLocales();
        return allLocales.toArray(new GWLocale[allLocales.size()]);
    }

    /**
     * Event indicating that any of the resource files for this object may
     * have changed on disk.  Forces a reload the next time that
     * <code>reload()</code> is called.
     */
    public void filesChanged() {
        // Invalidate timestamp map to force a reload
        _timestamps = null;
    }

    /**
     * Obtain the errors that occurred around display keys initialization or
     * reload.
     *
     * @return A list of errors (of String type), or null if not yet loaded.
     *         If the list is non-empty, then Display Key information may not be correct.
     */
    public List getErrors() {
        // Each load allocates a new list rather than clearing this one. A caller holding the list
        // from an earlier load therefore never sees later errors.
        return _errors;
    }

    /**
     * Start up initialization.
     */
    public void start() throws Exception {
        // Initialize the default locale as defined by the server's metadata
        _defaultApplicationLocale = calculateDefaultApplicationLocale();

        // Force a reload now
        if (filesHaveChanged()) {
            // initPropertyMaps reads _defaultApplicationLocale, so the assignment above must stay
            // before this call.
            clearInternalCache();
            initPropertyMaps();
        }
    }

    /**
     * Shut down.
     */
    public void stop() throws Exception {
        // Only the default locale is dropped. The loaded maps and fingerprints stay, so the next
        // start() reloads only if files changed.
        _defaultApplicationLocale = null;
    }

    /**
     * Clears out the data that this object is managing.
     */
    private void clearInternalCache() {
        // Nulling _timestamps makes filesHaveChanged() return true until the next load.
        _propertiesByLocale = null;
        _defaultLocaleProperties = null;
        _allKeys = null;
        _errors = null;
        _timestamps = null;
    }

    /**
     * Calculate the default application Locale as defined by the server initialization.
     *
     * @return the defined default application Locale
     */
    private GWLocale calculateDefaultApplicationLocale() {
        return MetadataDependencies.getLocaleFactory().getDefaultLocale();
    }

    /**
     * Loads the display keys of all locales into memory and
     * collects the set of all known display keys.
     */
    private void initPropertyMaps() {
        // _errors and _timestamps must exist before any locale is loaded, because
        // loadDisplayKeyMapForLocale writes into both.
        _propertiesByLocale = new HashMap<String, Map<String, String>>();
        _errors = new ArrayList<String>();
        _timestamps = new HashMap<File, FileFingerprint>();

        // Holds one CompiledDisplayKey per key name, carrying the largest argument count seen in
        // any locale.
        Map<String, CompiledDisplayKey> allKeys = new HashMap<String, CompiledDisplayKey>();

        // First load all configured locales into the _propertiesByLocale map
        Collection<? extends GWLocale> confLocales = MetadataDependencies.getLocaleFactory().getAllLocales();

        for (GWLocale locale : confLocales) {
            // Configured locales are loaded with interning and are the only maps kept for lookups.
            Map<String, String> valuesForLocale = loadDisplayKeyMapForLocale(locale.getCode(), true);
            _propertiesByLocale.put(locale.getCode(), valuesForLocale);
        }

        // Initialize the default locale properties
        // (needed by checkForMissingKeys)
        String defCode = _defaultApplicationLocale.getCode();
        // The default application locale must be one of the configured locales.
        // checkForMissingKeys and every fallback lookup dereference this map.
        _defaultLocaleProperties = _propertiesByLocale.get(defCode);

        // Then process all locales in the order:
        //    default application locale
        //    configured locales
        //    GW_DEF_LOCALE
        //    all other locales (arbitrary order since no defined sort here)
        List<String> allLocales = getAllLocalesOrdered(confLocales);

        // Our primary goal here is to determine the set of keys as well as dup display keys
        for (String code : allLocales) {
            Map<String, String> values = _propertiesByLocale.get(code);

            // If it's not a configured locale, then we have not already loaded it, so load it
            if (values == null) {
                // An unconfigured locale is loaded only to gather key names and argument counts.
                // Its map is not kept, so lookups for that code fall back to the default locale.
                values = loadDisplayKeyMapForLocale(code, false);
            }

            // Locale order changes only which mismatch warnings are logged. The argument count
            // that is kept is the maximum either way.
            for (Map.Entry<String, String> entry : values.entrySet()) {
                checkAndAddKey(allKeys, entry);
            }
        }

        // Now we can iterate the _allKeys and see which ones are missing from the defaults.
        checkForMissingKeys(allKeys.keySet());

        // Convert the allKeys values into an unmodifiable list so that we can
        // quickly iterate through them.
        ArrayList<CompiledDisplayKey> allKeysList = new ArrayList<CompiledDisplayKey>(allKeys.values());
        allKeysList.trimToSize();
        // Assigned only after the missing-key check, so getAllKeys() switches to the complete new
        // set in one step.
        _allKeys = Collections.unmodifiableCollection(allKeysList);

        // Clear out the display key map that is used when resolving type keys.
        // Do it now so that the map is consistent with the display keys.
        DisplayKeyTypeLoader.getInstance().clearCache();

        // Logs every error collected during this load, including the token and missing-key errors.
        logErrors();
    }

    /**
     * A helper method for <code>initPropertyMaps</code> to deal with
     * logging whenever a key shows up in multiple locales with various
     * numbers of arguments.
     */
    private void checkAndAddKey(Map<String, CompiledDisplayKey> keys, Map.Entry<String, String> entry) {
        String key = entry.getKey();
        int numArgs = GWMessageFormat.getNumArgs(entry.getValue());

        // Example: if three locales have argument counts 1, 2 and 2, one warning is logged and 2
        // is kept. Counts of 2, 1 and 1 give two warnings and also keep 2.
        CompiledDisplayKey existing = keys.get(key);
        if (existing == null) {
            // It's a new one
            keys.put(key, new CompiledDisplayKey(key, numArgs));
        } else {
            // Already encountered
            if (existing.getNumArgs() != numArgs) {
                String warning = "Display key found with different argument lists across locales: " + key;

                PLLoggerCategory.CONFIG_DISPLAY.warn(warning);

                // We'll use the longer argument list
                if (existing.getNumArgs() < numArgs) {
                    // Replacing the entry keeps the compiled key at the maximum count seen so far.
                    keys.put(key, new CompiledDisplayKey(key, numArgs));
                }
            }
        }
    }

    /**
     * Logs any errors that we've encountered up to this point.
     */
    private void logErrors() {
        for (String error : _errors) {
            LoggerCategory.CONFIG.error(error);
        }
    }

    /**
     * Returns a Map of all keys to properties from the files in the given
     * locale.
     */
    private Map<String, String> loadDisplayKeyMapForLocale(String code, boolean configured) {
        Map<String, String> localeMap = new HashMap<String, String>();

        MultiDirectory directory = CommonsConfigResourceKeys.LOCALE_DIR.getDirs();
        MultiDirectory localeDirectory = directory.getDir(code);
        // The same file name is looked up under every locale root directory, in the order
        // MultiDirectory returns them.
        File[] files = localeDirectory.getFiles(GWLocale.DISPLAY_KEY_FILE_NAME);
        // iterate backwards, so files earlier in the array write over later ones.
        for (int i = files.length - 1; i >= 0; i--) {
            // Each file is fingerprinted into _timestamps as it loads. filesHaveChanged() later
            // compares against those fingerprints.
            loadIntoMap(files[i], localeMap, _errors, _timestamps);
        }

        // Now all keys are in place so we can resolve all tokens.
        PropertiesTokensHandler.resolveAllTokens(localeMap, _errors);

        // Only intern values of configured locales
        if (configured) {
            // Only configured locales' maps outlive this load, so only their values are interned.
            internValues(localeMap);
        }
        return localeMap;
    }

    /**
     * Copies one display key file into map, adding errors to errorList and the file's fingerprint
     * to timestamps. Case collisions are detected only within this file; the same key in another
     * file simply overwrites.
     */
    public static void loadIntoMap(File file, Map<String, String> map, List<String> errorList,
                                   Map<File, FileFingerprint> timestamps) {
        // Keys compare case-insensitively here. put returns the earlier spelling when a later key
        // differs only in case, e.g. "Foo.Bar" then "foo.bar"; which spelling wins depends on the
        // map's iteration order.
        CaseInsensitiveHashMap<String, String> collisionDetectionSet = new CaseInsensitiveHashMap<String, String>();

        try {
            // Create fingerprint -- ignore return value
            FileFingerprint fp = new FileFingerprint(file);
            // The fingerprint is taken before the contents are read, so an edit made while loading
            // counts as a change on the next check.
            fp.getFingerprint();
            fp.clearCache();
            // Recorded before parsing, so a file that fails to parse is still tracked and is
            // retried once it changes.
            timestamps.put(file, fp);

            // load props into a DisplayProperties object
            DisplayProperties displayProperties = new DisplayProperties();
            displayProperties.load(file);

            // copy into the provided map, rejecting illegal keys and case collisions
            for (Map.Entry<String, String> entry : displayProperties.toMap().entrySet()) {
                String key = entry.getKey();
                Object otherKey = collisionDetectionSet.put(key, key);
                if (otherKey == null) {
                    // Dots are allowed. A rejected key still occupies its spelling in the
                    // collision set.
                    if (legalDisplayKey(key, true)) {
                        map.put(key, entry.getValue());
                    } else {
                        String errorMsg =
                            "The Display Key: " + key + " is illegally formatted.  " +
                                "Please ensure that all Display Keys are a combination of alphanumeric, " +
                                "'underscore', and 'dot' characters.";
                        errorList.add(errorMsg);
                        PLLoggerCategory.CONFIG.error(errorMsg);
                    }
                } else {
                    String errorMsg =
                        "The Display Key: " + key + " has a different capitalization than " + otherKey;
                    errorList.add(errorMsg);
                    PLLoggerCategory.CONFIG.error(errorMsg);
                }
            }
        }
        catch (Exception e) {
            // If reading fails, no key from this file reaches the map, but its fingerprint has
            // already been recorded.
            Assert.check("Unable to load display propery file \"" + file.getPath() + "\": " + e.getClass() + " - " + e.getMessage());
        }
    }


    /**
     * Intern all values in a locale map.
     */
    private void internValues(Map<String, String> localeMap) {
        for (Map.Entry<String, String> entry : localeMap.entrySet()) {
            // Replacing values through the entry leaves the keys alone, so iterating the map while
            // doing so raises no ConcurrentModificationException.
            entry.setValue(StringUtil.intern(entry.getValue()));
        }
    }

    /**
     * @param seqId     the CharSequence to check, may be null
     * @param acceptDot true if the '.' char is allowed in the identifier, false otherwise
     * @return true if seqId is a valid display key identifier
     */
    public static boolean legalDisplayKey(CharSequence seqId, boolean acceptDot) {
        return IdentifierUtil.isValidIdentifier(seqId, acceptDot, true);
    }

    /**
     * Returns true if any of our resource files has changed, been added or
     * been removed since the last load.
     */
    public boolean filesHaveChanged() {
        // If _timestamps is null, then nothing has been loaded yet
        if (_timestamps == null) {
            return true;
        }

        // Collect the display key files of all Locales
        Collection<? extends GWLocale> allLocales = MetadataDependencies.getLocaleFactory().getAllLocales();

        Set<File> matchingFiles = new HashSet<File>();
        for (GWLocale locale : allLocales) {
            MultiDirectory directory = CommonsConfigResourceKeys.LOCALE_DIR.getDirs();
            MultiDirectory localeDirectory = directory.getDir(locale.getCode());
            // A set, so a file reached through several locales is counted once. The loop below
            // removes each known file, leaving only newly added ones.
            matchingFiles.addAll(Arrays.asList(localeDirectory.getFiles(GWLocale.DISPLAY_KEY_FILE_NAME)));
        }
        // Also collect the files of unconfigured locale directories, which are loaded too
        MultiDirectory localeRoot = CommonsConfigResourceKeys.LOCALE_DIR.getDirs();
        for (File root : localeRoot.resolve()) {
            File[] dirs = root.listFiles();
            if (dirs != null) {
                for (File dir : dirs) {
                    if (dir.isDirectory() && new File(dir, GWLocale.DISPLAY_KEY_FILE_NAME).exists()) {
                        matchingFiles.addAll(Arrays.asList(localeRoot.getDir(dir.getName()).getFiles(GWLocale.DISPLAY_KEY_FILE_NAME)));
                    }
                }
            }
        }

        // Go through all of the files that we know about.
        for (Map.Entry<File, FileFingerprint> entry : _timestamps.entrySet()) {
            // If this file is no longer present, then something has changed
            if (!matchingFiles.remove(entry.getKey())) {
                return true;
            }

            // If any of our files has changed, then something has changed
            if (entry.getValue().hasChangedOnDisk()) {
                // Compares against the fingerprint taken when the file was loaded.
                return true;
            }
        }

        // If we get to here, then the list of files we've scanned so far are exactly the
        // same ones that we started up with, but maybe we have more that we haven't scanned.
        return !matchingFiles.isEmpty();
    }

    /**
     * See which keys are missing from the defaults file.
     */
    private void checkForMissingKeys(Set<String> keys) {
        for (String key : keys) {
            // A key found in any locale, configured or not, but absent from the default locale is
            // an error. Lookups of it in other locales still work, but with no fallback the tag
            // itself is returned.
            if (!_defaultLocaleProperties.containsKey(key)) {
                _errors.add("Default application locale (" + _defaultApplicationLocale.getCode() + ") missing display key: " + key);
            }
        }
    }

    /**
     * A helper method for the various <code>getProperty</code> methods.
     * It takes a tagname (String) and attempts to find a localized version for
     * the current user's locale (or the default locale). If a value is found and
     * arguments are given, it is formatted with GWMessageFormat.
     *
     * @param displayKeyTag the tagname for the key to lookup
     * @param msgArgs       the arguments for the GWMessageFormat, or null if none
     * @return the formatted message, or <code>displayKeyTag</code> if none found
     */
    private String getPropertyImpl(String displayKeyTag, Object[] msgArgs, boolean useDefaultLocale) {
        // The request locale comes from the common dependencies. The assertion runs only with
        // assertions enabled; otherwise a null locale reaches ArgCheck.nonNull.
        GWLocale locale = useDefaultLocale ? _defaultApplicationLocale : PLDependencies.getCommonDependencies().getLocale();
        assert locale != null : "Locale should always be resolved successfully (should never return null)";
        return getPropertyImpl(locale, displayKeyTag, msgArgs);
    }

    private String getPropertyImpl(GWLocale locale, String displayKeyTag, Object[] msgArgs) {
        String keyValue = resolveDisplayKey(locale, displayKeyTag);

        // If the keyValue is null, then we'll return the tag.
        if (keyValue == null) {
            // A missing key returns its own tag, e.g. "Foo.Bar". Callers cannot tell that apart
            // from a stored value equal to the tag; hasProperty can.
            return displayKeyTag;
        }
        if (msgArgs != null) {
            // Formatting happens whenever msgArgs is non-null, even for an empty array.
            return formatProperty(keyValue, msgArgs);
        } else {
            return keyValue;
        }
    }

    /**
     * Returns values without formatting. An unknown or unconfigured locale gives null even when
     * useDefault is true, because the default fallback applies only to locales that have a map.
     */
    public String getRawPropertyInLocale(GWLocale locale, String key, boolean useDefault) {
        Map<String, String> localeProperties = _propertiesByLocale.get(locale.getCode());
        if (localeProperties != null) {
            String result = localeProperties.get(key);
            if ((result == null) && useDefault) {
                return _defaultLocaleProperties.get(key);
            } else {
                return result;
            }
        } else {
            return null;
        }
    }

    /**
     * A helper method for the various <code>resolveDisplayKey</code> methods. It takes a tagname (String) and resolves it into a potentially
     * parameterized String, if there are relevant properties loaded.
     *
     * @param tagname the tagname for the key to lookup
     * @return the resolved message pattern, or null if none found
     */
    private String resolveDisplayKey(String tagname, boolean useDefaultLocale) {

        GWLocale locale = useDefaultLocale ? _defaultApplicationLocale : PLDependencies.getCommonDependencies().getLocale();
        assert locale != null : "Locale should always be resolved successfully (should never return null)";
        return resolveDisplayKey(locale, tagname);
    }

    /**
     * A helper method for the various <code>resolveDisplayKey</code>
     * methods.
     * It takes a tagname (String) and resolves it into a potentially
     * parameterized String, if there are relevant properties loaded.
     * A value is looked for in the given locale first, then in the default
     * locale.  This ensures that the system does "fall back" to the default
     * locale if there is no value for the current language.
     *
     * @param locale  the locale for the fetch
     * @param tagName the tagname for the key to lookup
     * @return the resolved message pattern, or null if none found
     */
    private String resolveDisplayKey(GWLocale locale, String tagName) {
        ArgCheck.nonNull(locale, "locale");
        String code = locale.getCode();
        String result = null;
        // Unconfigured locales have no map, so they resolve entirely from the default locale.
        Map<String, String> localeProperties = _propertiesByLocale.get(code);
        if (localeProperties != null) {
            result = localeProperties.get(tagName);
        }
        if (result == null) {
            result = _defaultLocaleProperties.get(tagName);
        }
        // Null only when the key is missing from both the given locale and the default locale.
        return result;
    }

    /**
     * Returns a Locale object with additional Elnovio-specific information,
     * given the language typecode and the HTTP Accept-Language header
     * for the request.
     *
     * @param userLanguageTypecode the user-specified language, or null if no user
     * @param acceptLanguageHeader the "Accept-Language" header to parse
     * @return the Locale object for this request
     */
    GWLocale resolveLocale(String userLanguageTypecode, String acceptLanguageHeader) {
        // Precedence: a recognized user typecode, then the Accept-Language header, then the
        // default application locale.
        if (userLanguageTypecode != null) {
            // If we recognize the userLanguageTypecode, then it takes precedence
            // over all other information
            GWLocale userLocale = MetadataDependencies.getLocaleFactory().getLocaleByTypecode(userLanguageTypecode);
            if (userLocale != null) {
                return userLocale;
            }
        }

        // An unrecognized typecode is ignored rather than rejected.
        return getLocaleByHeader(acceptLanguageHeader);
    }

    /**
     * @return the default "server" locale (i.e., that's defined by the metadata).
     */
    public GWLocale getDefaultApplicationLocale() {
        return _defaultApplicationLocale;
    }


    /**
     * @param defaultApplicationLocale The _defaultApplicationLocale to set.
     */
    public void setDefaultApplicationLocale(GWLocale defaultApplicationLocale) {
        // This only forces a reload. _defaultLocaleProperties keeps the previous default's values
        // until reload() or start() runs.
        _defaultApplicationLocale = defaultApplicationLocale;
        // internal values have changed.  Invalidate timestamps to guarantee a refresh after it is reset.
        _timestamps = null;
    }

    /**
     * Returns the GWLocale that matches the specified header, or the default application locale
     * if no valid match is found.
     */
    private GWLocale getLocaleByHeader(String acceptLanguageHeader) {
        if (acceptLanguageHeader == null) {
            // May be null before start() and after stop().
            return _defaultApplicationLocale;
        }

        GWLocale locale = null;
        // Quality values are not stripped, so a token such as "fr_CA;q=0.8" reaches
        // resolveLocaleByCode as is. Header order alone decides precedence.
        List<String> languages = tokenizeLanguages(acceptLanguageHeader);

        for (String browserLanguage : languages) {
            locale = resolveLocaleByCode(browserLanguage);
            if (locale != null) {
                // The first token that resolves to a supported locale wins.
                break;
            }
        }

        // Never return null
        if (locale == null) {
            locale = _defaultApplicationLocale;
        }
        return locale;
    }

    /**
     * Looks up from the list of supported locales to find the best match for the code passed in
     * @param localeCode - The locale code to be checked
     * @return - Best match from list of supported locales
     * Note - This method searches for the whole string and then its parent codes.
     */
    GWLocale resolveLocaleByCode(String localeCode)
    {
        // Is the whole string a valid locale?
        GWLocale locale = MetadataDependencies.getLocaleFactory().getLocaleByCode(localeCode);

         // If not, then does the main part of it match?
        if(null == locale)
        {
            String parentCode = LocaleUtil.getParentLocaleCode(localeCode);
            if (parentCode != null)
            {
                // Recurses until a code matches or no parent code remains. A code with no matching
                // ancestor yields null.
                locale = resolveLocaleByCode(parentCode);
            }
        }
        return locale;
    }


    /**
     * Parses the String into a list of language tokens.
     *
     * @param languages the languages to parse
     * @return an ordered list of Strings for the languages
     */
    static List<String> tokenizeLanguages(String languages) {
        List<String> result = new ArrayList<String>();

        // Remove whitespace and use an underscore instead of a hyphen
        languages = StringUtils.deleteWhitespace(languages);
        // Header tags use hyphens while locale codes use underscores, e.g. " en-US, fr " becomes
        // "en_US" and "fr".
        languages = languages.replace('-', '_');

        String[] tokens = StringUtil.tokenize(languages, ',');
        if (tokens != null) {
            for (String token : tokens) {
                // Drops empty tokens, such as those between doubled commas.
                if (token.length() > 0) {
                    result.add(token);
                }
            }
        }

        return result;
    }


    /**
     * Returns a List of all locale codes for which we'll need to load data:
     * first the default application locale, then the other configured locales,
     * then GW_DEF_LOCALE, and then all the other discovered locales.
     */
    private List<String> getAllLocalesOrdered(Collection<? extends GWLocale> configuredLocales) {
        // Start by finding the locale directories.
        // Specifically, we'll look for directories containing DisplayKey
        // properties files.  Some may not be legitimate locales, but that's okay.
        Set<String> allLocales = new HashSet<String>();

        MultiDirectory directory = CommonsConfigResourceKeys.LOCALE_DIR.getDirs();
        // Every subdirectory of a locale root that holds a display key file is taken as a locale
        // code, named after the directory.
        File[] files = directory.resolve();

        for (File locales : files) {
            File[] dirs = locales.listFiles();
            if (dirs != null) {
                for (File dir : dirs) {
                    if (dir.isDirectory()) {
                        File file = new File(dir, GWLocale.DISPLAY_KEY_FILE_NAME);
                        if (file.exists()) {
                            // A set, so a code present under several roots is listed once.
                            allLocales.add(file.getParentFile().getName());
                        }
                    }
                }
            }
        }

        // Turn the default application locale and each configured locale into a String
        String defLocale = getDefaultApplicationLocale().getCode();

        List<String> ordered = new ArrayList<String>(allLocales.size());

        // Now start dumping the codes into an ordered array

        // Default first, if it's there
        if (allLocales.remove(defLocale)) {
            // remove both tests for presence and keeps the code from being added again in a later
            // group.
            ordered.add(defLocale);
        }

        // Next, configured locales
        for (GWLocale locale : configuredLocales) {
            String code = locale.getCode();

            // A configured locale without a display key file on disk is not listed here. Its map
            // from the first pass is still used for lookups.
            if (allLocales.remove(code)) {
                ordered.add(code);
            }

        }

        // Next, GW_DEF_LOCALE
        if (allLocales.remove(GW_DEF_LOCALE)) {
            ordered.add(GW_DEF_LOCALE);
        }

        // And finally, the rest of them
        for (String code : allLocales) {
            // HashSet order, so the order of the remaining codes can differ between runs.
            ordered.add(code);
        }

        return ordered;
    }
}

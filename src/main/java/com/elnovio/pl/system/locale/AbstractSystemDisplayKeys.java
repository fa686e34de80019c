/*
 * Resolves display keys to localized strings, using per-language property maps that are loaded
 * lazily on first use. The outer lazy map lists every language that has bundle files. Each entry
 * is its own lazy map that reads and merges those files only when that language is first asked
 * for. A lookup tries the requested language, then the default language, then the shared Languages
 * service, and ends with a "[DISPLAY KEY MISSING]" placeholder. Clearing the outer lazy value
 * forces the whole structure to be rebuilt on the next access.
 */
package com.elnovio.pl.system.locale;

import com.google.common.collect.Lists;
import com.elnovio.commons.config.LocaleCatalog;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.config.BaseService;
import gw.pl.io.StreamBlock;
import gw.pl.util.FileUtil;
import gw.util.concurrent.LockingLazyVar;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractSystemDisplayKeys extends BaseService implements SystemDisplayKeys {
  /**
   * Both constants read the same system property at class load. The flag is true only when the
   * property is set, which guards the later equals call on the second constant.
   */
  private static final boolean _useFakeTranslation = System.getProperty("gw.pseudo.language") != null;
  private final static String _pseudoLocalize = System.getProperty("gw.pseudo.language");
  private final static String GW_DEF_LOCALE = "en_US";

  /**
   * A locking lazy var of a map holding other locking lazy vars per locale.
   */
  private LockingLazyVar<Map<String, LockingLazyVar<Map<String, String>>>> _displayKeysByLocale = new LockingLazyVar<Map<String, LockingLazyVar<Map<String, String>>>>() {
    @Override
    protected Map<String, LockingLazyVar<Map<String, String>>> init() {
      Map<String, LockingLazyVar<Map<String, String>>> map = new HashMap<String, LockingLazyVar<Map<String, String>>>();
      // Languages without any bundle files get no entry, so lookups for them fall back to the
      // default language.
      for (GWLanguage language : PLDependencies.getLanguages().getAllLocales()) {
        LockingLazyVar<Map<String, String>> mapForLocale = createLazyMap(language.getCode());
        if (mapForLocale != null) {
          map.put(language.getCode(), mapForLocale);
        }
      }
      return map;
    }
  };

  private LockingLazyVar<Map<String, String>> createLazyMap(final String localeCode) {

    String defaultLanguageCode = getDefaultLanguageCode();

    // Root bundle files are included for the default language, or for any locale code that the
    // default code starts with, and always for en_US. With default "en_US", a request for "en"
    // includes them and a request for "fr" does not.
    boolean includeRoot = (defaultLanguageCode != null && defaultLanguageCode.startsWith(localeCode)) || localeCode.equals(GW_DEF_LOCALE);

    final List<File> files = LocaleCatalog.DEFAULT.getFiles(getDisplayKeyBundleName(), localeCode, true, includeRoot);
    if (!files.isEmpty()) {
      return new LockingLazyVar<Map<String, String>>() {
        @Override
        @SuppressWarnings({"unchecked"})
        protected Map<String, String> init() {
          final Properties properties = new Properties();
          try {
            // Properties.load overwrites existing keys, so files later in the reversed loop win.
            // This means the first file in the catalog's order takes precedence.
            for (File file : Lists.reverse(files)) {
              FileUtil.readChars(file, new StreamBlock<BufferedReader>() {
                public void run(BufferedReader stream) throws IOException {
                  properties.load(stream);
                }
              });
            }
            // Properties is a Map of Object to Object. The raw cast relies on load putting only
            // String keys and values into it.
            return (Map) properties;
          } catch (IOException e) {
            // A read failure is rethrown unchecked from init, so the caller of get on this lazy
            // map sees the failure.
            throw new RuntimeException(e);
          }
        }
      };
    }
    return null;
  }

  public String resolve(String key, Object... args) {
    // The null check covers a formatter or Languages result that is null. Missing keys already
    // come back as the placeholder.
    String value = resolveForLanguage(getCurrentLanguageCode(), key, args);
    return value == null ? missingDisplayKeyValue(key, args) : value;
  }

  public String resolveForLocale(String locale, String key, Object... args) {
    return resolveForLanguage(locale, key, args);
  }

  protected String resolveForNotInNonDefaultLanguage(String key, Object... args) {
    String resolvedString = null;
    resolvedString = resolveForDefaultLanguage(key, args);
    return resolvedString;
  }

  public String resolveForLanguage(String language, String key, Object... args) {
    LockingLazyVar<Map<String, String>> mapForLanguage = getLanguageMap(language);
    if (mapForLanguage != null) {
      // The first get triggers the file loading for this language if it has not yet happened.
      String value = mapForLanguage.get().get(key);
      if (value != null) {
        return PLDependencies.getLanguages().formatProperty(value, args);
      } else if (!StringUtils.equals(getDefaultLanguageCode(), language)) {
        return resolveForNotInNonDefaultLanguage(key, args);
      }
    }
    Languages languages = PLDependencies.getLanguages();
    if (languages.hasProperty(key)) {
      return languages.getProperty(key, args);
    }
    return missingDisplayKeyValue(key, args);
  }

  public String resolveForDefaultLocale(String key, Object... args) {
    return resolveForLocale(getDefaultLanguageCode(), key, args);
  }

  public String resolveForDefaultLanguage(String key, Object... args) {
    String retStr = resolveForLanguage(getDefaultLanguageCode(), key, args);

    // The pseudo translation is applied only when the current language code equals the system
    // property value. The result is then transformed even if it is the missing-key placeholder.
    if (_useFakeTranslation && _pseudoLocalize.equals(getCurrentLanguageCode())) {
      retStr = PseudoLocalize.pseudoString(retStr);
    }

    return retStr;
  }

  private LockingLazyVar<Map<String, String>> getLanguageMap(String locale) {
    // An unknown locale falls back once to the default language's map. It returns null when the
    // default has no map either, which also ends the recursion when the default code is null.
    LockingLazyVar<Map<String, String>> mapForLocale = _displayKeysByLocale.get().get(locale);
    if (mapForLocale == null) {
      //requested locale not found
      if (StringUtils.equals(getDefaultLanguageCode(), locale)) {
        //already the default
        return null;
      }
      //use default
      return getLanguageMap(getDefaultLanguageCode());
    } else {
      //found requested locale
      return mapForLocale;
    }
  }

  /**
   * For example, key "a.b" with args ("x", 5) gives "[DISPLAY KEY MISSING] a.b{0 : x, 1 : 5}".
   * With no args the braces are omitted.
   */
  protected String missingDisplayKeyValue(String key, Object[] args) {
    String s = "[DISPLAY KEY MISSING] " + key;
    if (args.length > 0) {
      s += "{";
      for (int i = 0; i < args.length; i++) {
        Object arg = args[i];
        if (i != 0) {
          s += ", ";
        }
        s += i + " : " + arg;
      }
      s += "}";
    }
    return s;
  }

  public boolean existsInLocale(String locale, String key) {
    return existsInLanguage(locale, key);
  }

  public boolean existsInLanguage(String language, String key) {
    // Unlike resolution, this does not fall back to the default language or to Languages. A key
    // found only there is reported as absent.
    LockingLazyVar<Map<String, String>> mapForLanguage = _displayKeysByLocale.get().get(language);
    return mapForLanguage != null && mapForLanguage.get().containsKey(key);
  }

  public boolean exists(String key) {
    return existsInLocale(getCurrentLanguageCode(), key);
  }

  protected String getCurrentLocaleCode() {
    return MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale().getCode();
  }

  protected String getCurrentLanguageCode() {
    return MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage().getCode();
  }

  protected String getDefaultLanguageCode() {
    // Returns null when there is no locale factory or it has no default language. Callers above
    // compare with StringUtils.equals so that null is handled.
    return MetadataDependencies.getLocaleFactory() != null && MetadataDependencies.getLocaleFactory().getDefaultLanguage() != null ? MetadataDependencies.getLocaleFactory().getDefaultLanguage().getCode() : null;
  }

  public Set<GWLanguage> getAvailableLanguages() {
    // Codes come from the outer map's keys, so only languages that have bundle files are reported.
    Set<String> codes = _displayKeysByLocale.get().keySet();
    Set<GWLanguage> locales = new HashSet<GWLanguage>();
    for (String code : codes) {
      locales.add(GWLanguage.parseLocaleCode(code));
    }
    return locales;
  }

  public Set<GWLocale> getAvailableLocales() {
    Set<String> codes = _displayKeysByLocale.get().keySet();
    Set<GWLocale> locales = new HashSet<GWLocale>();
    for (String code : codes) {
      locales.add(GWLocale.parseLocaleCode(code));
    }
    return locales;
  }

  public String getDisplayKeyBundleName() {
    return "display.properties";
  }

  /**
   * Only the outer lazy value is cleared. Per-language maps already built are discarded with it
   * and are reloaded from files on next use.
   */
  public void clearDisplayKeyMap() {
    _displayKeysByLocale.clear();
  }
}

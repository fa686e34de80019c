/*
 * Resolves display keys to localized text from per-language property files, loading them lazily
 * and falling back to the default language. On first use, the outer lazy map gets one entry per
 * configured language that has bundle files. Each entry is itself lazy, so a language's files are
 * read only when a key is first looked up in it. A lookup tries the language's map, then the
 * default language's map, then the Languages service, and finally returns a "[DISPLAY KEY
 * MISSING]" marker. The current and default language codes are read from MetadataDependencies on
 * every call.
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
   * Pseudo-translation is on when the gw.pseudo.language system property is set; both fields are
   * read once, when the class is loaded.
   */
  private static final boolean _useFakeTranslation = System.getProperty("gw.pseudo.language") != null;
  private static final String _pseudoLocalize = System.getProperty("gw.pseudo.language");

  /**
   * The format of this map is:
   *
   * Locale -> (key -> format string)
   *
   * i.e. given a languageCode ('en', 'en-US', 'fr', etc), retrieve a LockingLazyVar
   * of the Map<String, String> relevant for that languageCode.
   */
  private LockingLazyVar<Map<String, LockingLazyVar<Map<String, String>>>> _displayKeysByLocale =
    new LockingLazyVar<Map<String, LockingLazyVar<Map<String, String>>>>() {
    // Languages for which createLazyMap yields null get no entry here, so getLanguageMap routes
    // them to the default language and existsInLanguage reports false for them.
    @Override
    protected Map<String, LockingLazyVar<Map<String, String>>> init() {
      Map<String, LockingLazyVar<Map<String, String>>> map = new HashMap<>();
      GWLanguage[] allLanguages = PLDependencies.getLanguages().getAllLocales();
      for (GWLanguage language : allLanguages) {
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
    // The root bundle is included only for a language code that the default code starts with. With
    // default "en_US" it is included for "en" and "en_US" but not for "fr"; a null default never
    // includes it.
    boolean includeRoot = defaultLanguageCode == null ? false : defaultLanguageCode.startsWith(localeCode);

    final List<File> files = LocaleCatalog.DEFAULT.getFiles(getDisplayKeyBundleName(), localeCode, true, includeRoot);

    if (!files.isEmpty()) {
      return new LockingLazyVar<Map<String, String>>() {
        @Override
        protected Map<String, String> init() {
          final Properties properties = new Properties();
          try {
            // Files are loaded in reverse list order into one Properties object, so a key found in
            // several files keeps the value from the file nearest the front of the list, which is
            // loaded last.
            for (File file : Lists.reverse(files)) {
              FileUtil.readChars(file, new StreamBlock<BufferedReader>() {
                @Override
                public void run(BufferedReader stream) throws IOException {
                  properties.load(stream);
                }
              });
            }
            // Properties is a Map<Object,Object>; this unchecked cast relies on Properties.load
            // storing only String keys and values.
            return (Map<String, String>) (Map) properties;
          }
          catch (IOException e) {
            // A read failure surfaces as an unchecked exception from the lazy get, that is, at the
            // first lookup in that language.
            throw new RuntimeException(e);
          }
        }
      };
    }

    // Null means the language has no display key files at all, and the caller then leaves it out
    // of the outer map.
    return null;
  }
  public String resolve( String key, Object... args ) {
    String value = resolveForLanguage( getCurrentLanguageCode(), key, args );
    // A null from resolveForLanguage is turned into the missing-key marker, so callers of resolve
    // always get some text.
    return value == null
           ? missingDisplayKeyValue( key, args )
           : value;
  }
  public String resolveForLocale( String locale, String key, Object... args ) {
    return resolveForLanguage(locale, key, args);
  }
  protected String resolveForNotInNonDefaultLanguage( String key, Object... args ) {
    String resolvedString = null;

    //try to resolve in default language
    resolvedString = resolveForDefaultLanguage( key, args );
    return resolvedString;
  }

  /**
   * A key missing from a non-default language is retried through resolveForDefaultLanguage. That
   * call comes back here once with the default code, where the inequality check stops any further
   * recursion.
   */
  public String resolveForLanguage( String language, String key, Object... args ) {
    LockingLazyVar<Map<String, String>> mapForLanguage = getLanguageMap( language );
    if( mapForLanguage != null) {
      String value = mapForLanguage.get().get( key );
      if( value != null ) {
        return PLDependencies.getLanguages().formatProperty( value, args );
      }
      else if(!StringUtils.equals(getDefaultLanguageCode(), language)) {
        return resolveForNotInNonDefaultLanguage( key, args );
      }
    }

    // Reached when there is no map at all, or when the default language lacks the key; the
    // Languages service comes next, then the marker.
    Languages languages = PLDependencies.getLanguages();
    if( languages.hasProperty( key ) ) {
      return languages.getProperty( key, args );
    }
    else {
      return missingDisplayKeyValue( key, args );
    }
  }

  public String resolveForDefaultLocale( String key, Object... args ) {
    return resolveForLocale(getDefaultLanguageCode(), key, args);
  }

  public String resolveForDefaultLanguage(String key, Object...args)
  {
    String retStr = resolveForLanguage( getDefaultLanguageCode(), key, args );
    // fake translation
    if (_useFakeTranslation && _pseudoLocalize.equals(getCurrentLanguageCode())) {
      retStr = PseudoLocalize.pseudoString(retStr);
    }
    return retStr;
  }
  /**
   * Unknown codes fall back to the default language's map. Null means even the default has no
   * files, or no default is configured: a null code is absent from the map and equals the null
   * default.
   */
  private LockingLazyVar<Map<String, String>> getLanguageMap(String locale) {
    LockingLazyVar<Map<String, String>> mapForLocale = _displayKeysByLocale.get().get(locale);
    if (mapForLocale == null) {
      if (StringUtils.equals(getDefaultLanguageCode(), locale)) {
        return null;
      } else {
        return getLanguageMap(getDefaultLanguageCode());
      }
    } else {
      return mapForLocale;
    }
  }
  /**
   * Example: key "Web.Title" with args ("x", 5) gives "[DISPLAY KEY MISSING] Web.Title{0 : x, 1 :
   * 5}"; with no args the braces are left out.
   */
  protected String missingDisplayKeyValue( String key, Object[] args ) {
    String s = "[DISPLAY KEY MISSING] " + key;
    if( args.length > 0 ) {
      s += "{";
      for( int i = 0; i < args.length; i++ ) {
        Object arg = args[i];
        if( i != 0 ) {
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

  /**
   * Unlike resolveForLanguage, this does no fallback to the default language, and checking a key
   * forces that language's files to load.
   */
  public boolean existsInLanguage(String language, String key) {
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

  /**
   * Null when no locale factory or default language is configured; callers compare with
   * StringUtils.equals so that null is handled.
   */
  protected String getDefaultLanguageCode() {
    return MetadataDependencies.getLocaleFactory() != null
        && MetadataDependencies.getLocaleFactory().getDefaultLanguage() != null
        ? MetadataDependencies.getLocaleFactory().getDefaultLanguage().getCode() : null;
  }

  public Set<GWLanguage> getAvailableLanguages() {
    // Only codes that had bundle files appear, because the outer map skips all the others.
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

  @Override
  public String getDisplayKeyBundleName() {
    return "display.properties";
  }

  @Override
  public void clearDisplayKeyMap() {
    // Resets the outer lazy var; the per-language lazy maps live inside it, so they are dropped
    // with it.
    _displayKeysByLocale.clear();
  }
}

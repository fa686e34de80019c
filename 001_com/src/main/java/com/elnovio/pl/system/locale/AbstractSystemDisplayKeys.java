package com.elnovio.pl.system.locale;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.io.StreamBlock;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.FileUtil;

import gw.util.concurrent.LazyVar;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Base class for display key delegates; loads the display keys of each locale lazily.
 */
public abstract class AbstractSystemDisplayKeys implements SystemDisplayKeys {
  /**
   * Fake translation is on whenever this system property is set, whatever its value.
   */
  private static final boolean _useFakeTranslation
      = System.getProperty("gw.usefaketranslation") != null;

  /**
   * A map whose keys are locale codes and whose values map the display keys in that locale to their respective
   * values.
   */
  private LazyVar<Map<String, LazyVar<Map<String, String>>>> _displayKeysByLocale
      = new LazyVar<Map<String, LazyVar<Map<String, String>>>>() {
        // Builds the map only for locales whose directory holds at least one display key file.
        // Other locales get no entry, so getLocaleMap sends them to the default locale.
        @Override
        protected Map<String, LazyVar<Map<String, String>>> init() {
          Map<String, LazyVar<Map<String, String>>> map
              = new HashMap<String, LazyVar<Map<String, String>>>();
          for (GWLocale locale : PLDependencies.getLocales().getAllLocales()) {
            LazyVar<Map<String, String>> mapForLocale = createLazyMap(locale.getCode());
            if (mapForLocale != null) {
              map.put(locale.getCode(), mapForLocale);
            }
          }
          return map;
        }
      };

  /**
   * Returns null when the locale has no directory or no matching files. Otherwise the files are
   * read only on the first get of the returned value.
   */
  private LazyVar<Map<String, String>> createLazyMap(String localeCode) {
    MultiDirectory directory =
        CommonsConfigResourceKeys.LOCALE_DIR.getDirs();
    MultiDirectory localeDirectory = directory.getDir(localeCode);
    if (localeDirectory != null) {
      final File[] files = localeDirectory.getFiles(getDisplayKeyFileName());
      if (files != null && files.length != 0) {
        return new LazyVar<Map<String, String>>() {
          @Override
          protected Map<String, String> init() {
            final Properties properties = new Properties();
            try {
              // Files are loaded last to first, so earlier files override later ones
              for (int i = files.length - 1; i > -1; i--) {
                final File file = files[i];
                FileUtil.readChars(file, new StreamBlock<BufferedReader>() {
                  public void run(BufferedReader stream) throws IOException {
                    // Properties.load replaces values for keys already present, which is why the
                    // reverse loop lets earlier files win.
                    properties.load(stream);
                  }
                });
              }
              // Properties is a Map of objects. The cast holds because load only puts strings into
              // it.
              return (Map<String, String>) (Map) properties;
            } catch (IOException e) {
              // One unreadable file fails the whole locale's init. The IOException is wrapped
              // because init cannot throw checked exceptions.
              throw new RuntimeException(e);
            }
          }
        };
      }
    }
    return null;
  }

  public String resolve(String key, String... args) {
    String value = resolveForLocale(getCurrentLocaleCode(), key, args);
    if (_useFakeTranslation && value != null) {
      // For example, "Save" becomes "@Save@".
      value = '@' + value + '@';
    }
    return value == null ? missingDisplayKeyValue(key) : value;
  }

  /**
   * Uses the locale's own map, or the default locale's map if the locale has none. A key missing
   * from a non-default locale goes to the subclass hook; a key missing from the default locale
   * gives the missing-key text.
   */
  public String resolveForLocale(String locale, String key, String... args) {
    LazyVar<Map<String, String>> mapForLocale = getLocaleMap(locale);
    if (mapForLocale == null) {
      return missingDisplayKeyValue(key);
    }
    String value = mapForLocale.get().get(key);
    // Display key value not found in this locale.  If the locale is not the
    // default locale let the subclass decide what to do.
    if (value == null) {
      if (!StringUtils.equals(getDefaultLocaleCode(), locale)) {
        return resolveForNotInNonDefaultLocale(key, args);
      }
      return missingDisplayKeyValue(key);
    }
    return PLDependencies.getLocales().formatProperty(value, args);
  }

  /**
   * Hook for subclasses. By default a key missing from a non-default locale gets the same
   * missing-key text.
   */
  protected String resolveForNotInNonDefaultLocale(String key, String... args) {
    return missingDisplayKeyValue(key);
  }

  public String resolveForDefaultLocale(String key, String... args) {
    return resolveForLocale(getDefaultLocaleCode(), key, args);
  }

  /**
   * Recurses at most once, because the second call passes the default code and ends in a map or
   * null.
   */
  private LazyVar<Map<String, String>> getLocaleMap(String locale) {
    LazyVar<Map<String, String>> mapForLocale = _displayKeysByLocale.get().get(locale);
    if (mapForLocale == null) {
      // Display key map for this locale not found.  Fall back to the
      // default locale, returning null if this is the default locale.
      if (StringUtils.equals(getDefaultLocaleCode(), locale)) {
        return null;
      } else {
        return getLocaleMap(getDefaultLocaleCode());
      }
    }
    return mapForLocale;
  }

  /**
   * Returns the text shown for a display key that has no value.
   */
  protected String missingDisplayKeyValue(String key) {
    return "[DISPLAY KEY MISSING] " + key;
  }

  /**
   * Determines if a key exists in the specified locale.
   */
  public boolean existsInLocale(String locale, String key) {
    // Unlike resolveForLocale there is no fallback, so a locale without its own files answers
    // false.
    LazyVar<Map<String, String>> mapForLocale = _displayKeysByLocale.get().get(locale);
    return mapForLocale != null && mapForLocale.get().containsKey(key);
  }

  public boolean exists(String key) {
    return existsInLocale(getCurrentLocaleCode(), key);
  }

  /**
   * Returns the code of the current locale.
   */
  protected abstract String getCurrentLocaleCode();

  protected String getDefaultLocaleCode() {
    return PLDependencies.getLocales().getDefaultApplicationLocale().getCode();
  }

  public Set<GWLocale> getAvailableLocales() {
    // Only locales that have display key files are listed.
    Set<String> codes = _displayKeysByLocale.get().keySet();
    Set<GWLocale> locales = new HashSet<GWLocale>();
    for (String code : codes) {
      locales.add(GWLocale.parseLocaleCode(code));
    }
    return locales;
  }

  /**
   * Returns the prefix of the display key file that can vary per Delegate.  The display keys are looked up
   * in every file named prefix + "." + GWLocale.DISPLAY_KEY_FILE_NAME.
   */
  protected abstract String getDisplayKeyFilePrefix();

  public String getDisplayKeyFileName() {
    return getDisplayKeyFilePrefix() + "." + GWLocale.DISPLAY_KEY_FILE_NAME;
  }

  public void clearDisplayKeyMap() {
    _displayKeysByLocale.clear();
  }
}

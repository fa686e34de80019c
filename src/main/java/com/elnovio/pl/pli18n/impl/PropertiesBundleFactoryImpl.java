/*
 * Builds property bundles from the classpath and from an optional external folder, and caches them
 * by bundle name and locale. Each load merges files along the locale's fallback chain, from the
 * root locale up to the most specific one. Any bundle whose locale is not en with country US gets
 * an en_US bundle as its fallback. That fallback bundle is loaded through the same cached path.
 * All public methods are synchronized on this instance, so they share the cache and the
 * configuration safely.
 */
package com.elnovio.pl.pli18n.impl;

import com.elnovio.pl.pli18n.api.PropertiesBundle;
import com.ibm.icu.util.ULocale;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads PropertiesBundle instances and caches them per bundle name and locale
 * to avoid unnecessary lookup and loading overhead.
 */
public class PropertiesBundleFactoryImpl {
  private ULocale _defaultLocale = ULocale.getDefault();
  private Path _externalSourceLocation;
  /**
   * Guarded by the synchronized methods and filled only by loadPropertiesBundle. Entries stay
   * until clearCaches runs or the external location changes.
   */
  private Map<BundleKey, PropertiesBundle> _cachedBundles = new HashMap<BundleKey, PropertiesBundle>();

  public synchronized void init(ULocale defaultLocale, Path externalSourceLocation) {
    // A null locale keeps the current default. Changing the default does not clear the cache,
    // because cache keys always hold an explicit locale.
    if (defaultLocale != null) {
      _defaultLocale = defaultLocale;
    }
    // Objects.equals treats two nulls as equal, so setting the same path again keeps the cache.
    // Bundles loaded from the old folder are dropped.
    if (!Objects.equals(_externalSourceLocation, externalSourceLocation)) {
      _externalSourceLocation = externalSourceLocation;
      clearCaches();
    }
  }

  public synchronized void clearCaches() {
    _cachedBundles.clear();
  }

  public synchronized PropertiesBundle loadPropertiesBundle(String bundleName) {
    // Reads the default at call time, so a later init affects the calls that follow it.
    return loadPropertiesBundle(bundleName, _defaultLocale);
  }

  public synchronized PropertiesBundle loadPropertiesBundle(String bundleName, ULocale locale) {
    if (bundleName == null) {
      throw new IllegalArgumentException("The bundleName argument cannot be null");
    }

    if (locale == null) {
      throw new IllegalArgumentException("The locale argument cannot be null.  "
          + "If you want to use the default locale, call the one-arg variant of this method instead");
    }

    BundleKey bundleKey = new BundleKey(bundleName, locale);
    if (_cachedBundles.containsKey(bundleKey)) {
      return _cachedBundles.get(bundleKey);
    } else {
      Map<String, String> properties = loadPropertiesMap(bundleName, locale);
      PropertiesBundle fallbackBundle = null;
      // The en_US bundle gets a null fallback, which ends the recursion. The recursive call works
      // because synchronized locks can be taken again by the same thread. Example: fr_CA loads its
      // own map, then loads and caches en_US.
      if (!"en".equals(locale.getLanguage()) || !"US".equals(locale.getCountry())) {
        fallbackBundle = loadPropertiesBundle(bundleName, new ULocale("en_US"));
      }
      // An empty bundle is still cached and returned, so every lookup in it goes to the fallback
      // or to the missing-key text.
      if (properties.isEmpty()) {
        getLogger().warn("Empty bundle '" + bundleName + "' for locale: " + locale);
      }
      PropertiesBundle bundle = new PropertiesBundleImpl(properties, fallbackBundle, locale);
      // Cached only after its fallback, so the en_US entry goes into the map first.
      _cachedBundles.put(bundleKey, bundle);
      return bundle;
    }
  }

  private Map<String, String> loadPropertiesMap(String bundleName, ULocale locale) {
    List<ULocale> localesToTry = new ArrayList<ULocale>();

    ULocale localeToTry = locale;
    // ICU's getFallback strips one part at a time and returns null after the root. For example,
    // fr_CA gives the list fr_CA, fr, root.
    while (localeToTry != null) {
      localesToTry.add(localeToTry);
      localeToTry = localeToTry.getFallback();
    }
    // Most general locale first, so more specific ones override its values
    Map<String, String> properties = new HashMap<String, String>();
    for (int i = localesToTry.size() - 1; i >= 0; i--) {
      ULocale l = localesToTry.get(i);
      // For fr_CA this reads name.properties, name_fr.properties and then name_fr_CA.properties.
      // Keys read later overwrite keys read earlier.
      loadPropertiesIntoMap(properties, bundleName, l);
    }
    return properties;
  }

  private void loadPropertiesIntoMap(Map<String, String> properties, String bundleName, ULocale locale) {
    // Within one locale level, external values override classpath ones. A more specific classpath
    // file still overrides an external value from a more general level.
    loadPropertiesFromClasspath(properties, bundleName, locale);
    if (externalSourceIsConfigured()) {
      loadPropertiesFromExternalFolder(properties, locale);
    }
  }

  private void loadPropertiesFromExternalFolder(Map<String, String> properties, ULocale locale) {
    // The file name does not use bundleName, so every bundle reads the same external files for a
    // given locale.
    String fileName = isNullOrEmpty(locale.toString())
        ? "internal.properties"
        : "internal_" + locale.toString() + ".properties";

    Path filePath = _externalSourceLocation.resolve(fileName);
    // A missing file is skipped without logging.
    if (Files.exists(filePath)) {
      Properties propertiesObject = new Properties();
      try (BufferedReader reader = Files.newBufferedReader(filePath, StandardCharsets.UTF_8)) {
        // Entries are copied only after load succeeds, so a file that fails to read adds nothing.
        propertiesObject.load(reader);

        for (Object key : propertiesObject.keySet()) {
          properties.put((String) key, propertiesObject.getProperty((String) key));
        }
      } catch (IOException e) {
        getLogger().error("Error reading file " + filePath, e);
      }
    }
  }

  private void loadPropertiesFromClasspath(Map<String, String> properties, String bundleName, ULocale locale) {

    String fileName = isNullOrEmpty(locale.toString())
        ? bundleName + ".properties"
        : bundleName + "_" + locale.toString() + ".properties";

    // Resolved from the classpath root. A null stream means the file is absent and the level is
    // skipped. Closing the reader also closes the stream.
    InputStream inputStream = getClass().getClassLoader().getResourceAsStream(fileName);
    if (inputStream != null) {
      Properties propertiesObject = new Properties();
      try (InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
        propertiesObject.load(reader);

        for (Object key : propertiesObject.keySet()) {
          properties.put((String) key, propertiesObject.getProperty((String) key));
        }
      } catch (IOException e) {
        getLogger().error("Error reading resource string for " + fileName, e);
      }
    }
  }

  private boolean externalSourceIsConfigured() {
    return _externalSourceLocation != null;
  }

  private Logger getLogger() {
    return LoggerFactory.getLogger(this.getClass());
  }

  private boolean isNullOrEmpty(String str) {
    return str == null || str.isEmpty();
  }

  /**
   * Cache key. The bundle name and the locale must both be non-null, since equals and hashCode
   * call methods on them. The constructor checks guarantee this.
   */
  private static class BundleKey {
    private String _bundleName;
    private ULocale _locale;

    private BundleKey(String bundleName, ULocale locale) {
      _bundleName = bundleName;
      _locale = locale;
    }

    private String getBundleName() {
      return _bundleName;
    }

    private ULocale getLocale() {
      return _locale;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      BundleKey bundleKey = (BundleKey) o;
      if (!_bundleName.equals(bundleKey._bundleName)) return false;
      if (!_locale.equals(bundleKey._locale)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      int result = _bundleName.hashCode();
      result = 31 * result + _locale.hashCode();
      return result;
    }
  }
}

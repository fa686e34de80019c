/*
 * Finds locale files that live in a fixed relative directory under each module root, with module
 * names and roots taken from an IConfigFileAccess obtained through a supplier on every call. File
 * names follow a bundle-plus-locale pattern: localizedFileName builds them and parseBundleFileName
 * splits them back into a BundleItem. The listing and lookup methods combine these names with
 * per-module directories from getDirectory. getFiles walks an ICU locale fallback chain across all
 * or selected modules, so results come ordered from the most specific locale to the least. The
 * static helpers work on a given directory without any module lookup.
 */
package com.elnovio.commons.config;

import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.elnovio.modules.ConfigFileAccess;
import com.ibm.icu.util.ULocale;

import gw.config.CommonServices;
import gw.fs.IDirectory;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Entry point for locating locale files.
 */
public class LocaleCatalog {
  public static final String DEFAULT_LOCALE_DIRECTORY = "config/locale";
  /**
   * Shared instance for the default directory; its supplier is only called when a method needs
   * module data, so creating it at class load does not touch ConfigFileAccess.
   */
  public static final LocaleCatalog DEFAULT = new LocaleCatalog(DEFAULT_LOCALE_DIRECTORY);

  /**
   * Group 1 is the root name up to the first underscore, group 2 is the word characters after that
   * underscore (underscores included), and group 3 is one character plus a word run. Example:
   * messages_en_US.properties gives messages, en_US and .properties, while messages.properties
   * matches wholly in group 1 and has no locale.
   */
  private static final Pattern BUNDLE_NAME_PATTERN = Pattern.compile("([^_]+)(?:_(\\w+))?(.\\w+)?");

  /**
   * Directory relative to each module root, such as config/locale.
   */
  private final String path;
  private final Supplier<IConfigFileAccess> configFileAccessProvider;

  /**
   * Uses a supplier that reads ConfigFileAccess.INSTANCE on each call and throws
   * IllegalStateException when it yields null, so a missing configuration surfaces at first use
   * rather than at construction.
   */
  public LocaleCatalog(final String path) {
    this(path, new Supplier<IConfigFileAccess>() {
      public IConfigFileAccess get() {
        final IConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
        if (access == null) {
          throw new IllegalStateException("Config file access failed. Please check your configuration!");
        }

        return access;
      }
    });
  }

  public LocaleCatalog(final String path, final Supplier<IConfigFileAccess> configFileAccessProvider) {
    this.path = path;
    this.configFileAccessProvider = configFileAccessProvider;
  }

  /**
   * With no arguments every module is scanned; otherwise only the listed module names are. Modules
   * without the locale directory are skipped, and every entry of each directory is returned,
   * subdirectories included, in module order.
   */
  public List<File> allFiles(String... forModules) {
    final IConfigFileAccess fileAccess = getConfigFileAccess();
    final List<File> allFiles = new ArrayList<File>();
    for (String moduleName : fileAccess.getAllModuleNames()) {
      if (forModules.length != 0 && !ArrayUtils.contains(forModules, moduleName)) {
        continue;
      }

      final File localeDir = getDirectory(moduleName);

      if (!localeDir.exists()) {
        continue;
      }
      // listFiles returns null for a non-directory or on an I/O error, and that case adds nothing.
      final File[] files = localeDir.listFiles();
      if (files != null) {
        allFiles.addAll(Arrays.asList(files));
      }
    }
    return allFiles;
  }

  /**
   * Maps every module to its locale directory in module order, whether or not the directory exists
   * on disk.
   */
  public Map<String, File> getDirectoriesByModules() {
    LinkedHashMap<String, File> result = new LinkedHashMap<String, File>();
    IConfigFileAccess fileAccess = getConfigFileAccess();
    for (String moduleName : fileAccess.getAllModuleNames()) {
      result.put(moduleName, getDirectory(moduleName));
    }
    return result;
  }

  /**
   * Collects the locale part of every parsable file name across all modules; a null bundleName
   * accepts any bundle, and files without a locale, such as messages.properties, never contribute.
   */
  public Set<String> getAllExistingLocales(String bundleName) {
    Set<String> allLocales = new HashSet<String>();
    for (File f : allFiles()) {
      BundleItem bundleItem = parseBundleFileName(f.getName());
      if (bundleItem != null && bundleItem.locale != null && (bundleName == null || bundleName.equals(bundleItem.bundleName))) {
        allLocales.add(bundleItem.locale);
      }
    }
    return allLocales;
  }

  public Set<String> getAllExistingLocales() {
    return getAllExistingLocales(null);
  }

  public File makeFile(String module, String bundleName, String localeCode) {
    return new File(getDirectory(module), localizedFileName(bundleName, localeCode));
  }

  /**
   * Inserts an underscore and the locale before the last dot, so messages.properties with en_US
   * becomes messages_en_US.properties, and a name without a dot just gains the suffix; a null or
   * empty locale returns bundleName unchanged, which is how the root locale maps to the base file.
   */
  public static String localizedFileName(String bundleName, String localeCode) {
    if (Strings.isNullOrEmpty(localeCode)) {
      return bundleName;
    }
    String extension;
    String rootName;
    int extIdx = bundleName.lastIndexOf(".");
    if (extIdx > -1) {
      extension = bundleName.substring(extIdx);
      rootName = bundleName.substring(0, extIdx);
    } else {
      extension = "";
      rootName = bundleName;
    }
    return rootName + "_" + localeCode + extension;
  }

  public List<File> getFiles(String bundleName, String localeCode) {
    return getFiles(bundleName, localeCode, false, true);
  }

  /**
   * Fetches all the of the files that contain version of bundleName for a given localeCode
   *
   * @param bundleName The name of the bundle that is being loaded.
   * @param localeCode The desired locale of the bundle (i.e. en_US)
   * @param fallback Set to true to look for translations in fallback locales (i.e. en is the fallback for en_US)
   * @return All of the existing files that contain identical bundleName
   */
  public List<File> getFiles(String bundleName, String localeCode, boolean fallback) {
    return getFiles(bundleName, localeCode, fallback, true);
  }

  /**
   * Only the exact locale is searched, with no fallback; the result is the hit from the first
   * listed module that has the file, or null when none does.
   */
  public File getFile(String bundleName, String localeCode, String... forModules) {
    return Iterables.getFirst(getFiles(bundleName, localeCode, false, true, forModules), null);
  }

  public Map<String, File> getFilesByLocaleInModule(String moduleName, String bundleName) {
    return getFilesByLocale(getDirectoryIfModuleExists(moduleName), bundleName);
  }

  /**
   * Returns null for an unknown module, which getFilesByLocale turns into an empty map.
   */
  public File getDirectoryIfModuleExists(String moduleName) {
    if (getConfigFileAccess().getAllModuleNames().contains(moduleName)) {
      return getDirectory(moduleName);
    } else {
      return null;
    }
  }

  /**
   * Maps locale code to file for one bundle in one directory; bundleName must not be null because
   * equals is called on it, and when two files parse to the same locale the later one listed
   * replaces the earlier.
   */
  public static Map<String, File> getFilesByLocale(File localeDir, String bundleName) {
    if (localeDir == null || !localeDir.exists()) {
      // Collections.emptyMap is immutable, unlike the HashMap returned otherwise.
      return Collections.emptyMap();
    } else {
      Map<String, File> result = new HashMap<String, File>();
      for (File file : localeDir.listFiles()) {
        BundleItem bundleItem = parseBundleFileName(file.getName());
        if (bundleItem != null && bundleItem.locale != null && bundleName.equals(bundleItem.bundleName)) {
          result.put(bundleItem.locale, file);
        }
      }
      return result;
    }
  }

  public static BundleItem parseBundleFileName(String fileName) {
    Matcher matcher = BUNDLE_NAME_PATTERN.matcher(fileName);
    if (matcher.matches()) {
      // The bundle name joins the root name and extension back together without the locale; group
      // 3 may be absent, hence nullToEmpty, and a missing group 2 gives a BundleItem with a null
      // locale.
      return new BundleItem(matcher.group(1) + Strings.nullToEmpty(matcher.group(3)), matcher.group(2));
    }
    return null;
  }

  /**
   * Value pair of bundle name and optional locale, equal when both fields match, with null-safe
   * equals and hashCode; toString yields the localized file name.
   */
  public static class BundleItem {
    private final String bundleName;
    private final String locale;

    public BundleItem(String bundleName, String locale) {
      this.bundleName = bundleName;
      this.locale = locale;
    }

    public String getBundleName() {
      return bundleName;
    }

    public String getLocale() {
      return locale;
    }

    public String toLocalizedFileName() {
      return localizedFileName(bundleName, locale);
    }

    @Override
    public String toString() {
      return toLocalizedFileName();
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      BundleItem that = (BundleItem) o;

      if (bundleName != null ? !bundleName.equals(that.bundleName) : that.bundleName != null) return false;
      if (locale != null ? !locale.equals(that.locale) : that.locale != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = bundleName != null ? bundleName.hashCode() : 0;
      result = 31 * result + (locale != null ? locale.hashCode() : 0);
      return result;
    }
  }

  /**
   * Fetches all of the files that contain version of bundleName for a given localeCode
   *
   * @param bundleName The name of the bundle that is being loaded.
   * @param localeCode The desired locale of the bundle (i.e. en_US)
   * @param fallback Set to true to look for translations in fallback locales (i.e. en is the fallback for en_US)
   * @param includeRoot Set to true to look for translations without a locale (e.g., messages.properties)
   * @param forModules If forModules is not empty only modules, listed there will be processed
   * @return All of the existing files that contain identical bundleName
   */
  public List<File> getFiles(String bundleName, String localeCode, boolean fallback, boolean includeRoot, String... forModules) {
    Set<String> modules;
    // A null module set means no module filter.
    if (forModules == null || forModules.length == 0) {
      modules = null;
    } else {
      modules = Sets.newHashSet(forModules);
    }

    final IConfigFileAccess access = getConfigFileAccess();
    final List<File> files = new ArrayList<File>();
    // Example chain: en_US falls back to en, then to the root locale whose string is empty and
    // whose fallback is null, which ends the loop.
    ULocale moduleLocale = new ULocale(localeCode);
    do {
      for (String moduleName : access.getAllModuleNames()) {
        if (modules != null && !modules.contains(moduleName)) {
          continue;
        }
        // For the root locale this yields the plain bundleName.
        final String localizedFileName = localizedFileName(bundleName, moduleLocale.toString());
        final File localizedFile = getFileFromDirectoryIfItExists(getDirectory(moduleName), localizedFileName);
        if (localizedFile != null) {
          files.add(localizedFile);
        }
      }

      // The loop repeats only when fallback is true, and it stops before the root step when
      // includeRoot is false; files are appended one locale level at a time, so every en_US hit
      // precedes any en hit.
      moduleLocale = moduleLocale.getFallback();
    } while (moduleLocale != null && (includeRoot || !moduleLocale.toString().isEmpty()) && fallback);

    return files;
  }

  private File getFileFromDirectoryIfItExists(File directory, String fileName) {
    // Existence is checked through the Gosu file system abstraction rather than File.exists.
    IDirectory iDirectory = CommonServices.getFileSystem().getIDirectory(directory);
    if (iDirectory.hasChildFile(fileName)) {
      return new File(directory, fileName);
    } else {
      return null;
    }
  }

  /**
   * Resolves path against the module root reported by the config access.
   */
  public File getDirectory(String moduleName) {
    return new File(getConfigFileAccess().getModuleRoot(moduleName), path);
  }


  /**
   * Maps each module with an existing locale directory to the entries the filter accepts; modules
   * lacking the directory get no key at all.
   */
  public Map<String, List<File>> fetchFiles(FileFilter filter) {
    Map<String, List<File>> result = new HashMap<String, List<File>>();
    final IConfigFileAccess access = getConfigFileAccess();
    for (String moduleName : access.getAllModuleNames()) {
      final File localeDir = getDirectory(moduleName);

      if (!localeDir.exists()) {
        continue;
      }
      result.put(moduleName, Arrays.asList(localeDir.listFiles(filter)));
    }
    return result;
  }

  /**
   * Calls the supplier anew on each use, so the supplier's answer may change between calls;
   * subclasses can override this to provide access another way.
   */
  protected IConfigFileAccess getConfigFileAccess() {
    return configFileAccessProvider.get();
  }
}

/*
 * Finds locale bundle files under a fixed relative directory inside each configured module, and
 * parses and builds locale-suffixed file names. Module names and roots come from an
 * IConfigFileAccess, fetched through a supplier on each operation. Lookups walk the modules in the
 * order getAllModuleNames returns them. getFiles can follow ICU locale fallback from a specific
 * locale down to the root file. BundleItem holds a parsed bundle name and locale and can rebuild
 * the file name.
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

public class LocaleCatalog {

  public static final String DEFAULT_LOCALE_DIRECTORY = "config/locale";
  
  public static final LocaleCatalog DEFAULT = new LocaleCatalog(DEFAULT_LOCALE_DIRECTORY);
  
  /**
   * Group 1 is the text before the first underscore, group 2 the optional locale after it, and
   * group 3 an optional extension; "display_en_US.properties" yields "display", "en_US" and
   * ".properties".
   */
  private static final Pattern BUNDLE_NAME_PATTERN = Pattern.compile("([^_]+)(?:_(\\w+))?(.\\w+)?");
  
  private final String path;
    
    private final Supplier<IConfigFileAccess> configFileAccessProvider;

  /**
   * The default supplier resolves the shared ConfigFileAccess on every call and throws
   * IllegalStateException when none is available yet, so a catalog can be built before
   * configuration is ready.
   */
  public LocaleCatalog(String path) {
    this(path, 
         new Supplier<IConfigFileAccess>() {
            public IConfigFileAccess get() { 
            	IConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
            	if (access == null) {
            		throw new IllegalStateException("Config file access failed. Please check your configuration!");
            	}
              return access;
            }
          });
  }

  public LocaleCatalog(String path, Supplier<IConfigFileAccess> configFileAccessProvider) {
    this.path = path;
    this.configFileAccessProvider = configFileAccessProvider;
  }


  /**
   * An empty module list means all modules; modules that lack the locale directory are skipped,
   * and subdirectories are included as well.
   */
  public List<File> allFiles(String... forModules) {
    IConfigFileAccess fileAccess = getConfigFileAccess();
    List<File> allFiles = new ArrayList<File>();
    for (String moduleName : fileAccess.getAllModuleNames()) {
      if (forModules.length != 0 && !ArrayUtils.contains(forModules, moduleName)) {
        continue;
      }
      
      final File localeDir = getDirectory(moduleName);      
      if(!localeDir.exists()) {
        continue;
      }            

      final File[] files = localeDir.listFiles();
      if(files != null) {
        allFiles.addAll(Arrays.asList(files));
      }      
    }
    
    return allFiles;
  }
  
  
  /**
   * Uses a LinkedHashMap so the module order is kept; the directories are listed whether or not
   * they exist.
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
   * A null bundleName accepts files of any bundle; files without a locale suffix contribute
   * nothing.
   */
  public Set<String> getAllExistingLocales(String bundleName) {
    final Set<String> allLocales = new HashSet<String>();
    for (File f : allFiles()) {
		LocaleCatalog.BundleItem bundleItem = LocaleCatalog.parseBundleFileName(f.getName());
		if (bundleItem != null && bundleItem.getLocale() != null
				&& (bundleName == null || bundleName.equals(bundleItem.getBundleName())))
			allLocales.add(bundleItem.getLocale());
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
   * Inserts the locale before the last dot: ("display.properties", "fr") gives
   * "display_fr.properties", a name without a dot gives "name_fr", and a null or empty locale
   * returns bundleName unchanged.
   */
  public static String localizedFileName(String bundleName, String localeCode) {
	if (Strings.isNullOrEmpty(localeCode))
		return bundleName;
	final int extIdx = bundleName.lastIndexOf(".");
	String extension;
	String rootName;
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

  public List<File> getFiles(String bundleName, String localeCode, boolean fallback) {
    return getFiles(bundleName, localeCode, fallback, true);
  }

  /**
   * With fallback off, this is the exact-locale file from the first matching module in module
   * order, or null.
   */
  public File getFile(String bundleName, String localeCode, String... forModules) {
    return Iterables.getFirst(getFiles(bundleName, localeCode, false, true, forModules), null);
  }

  public Map<String, File> getFilesByLocaleInModule(String moduleName, String bundleName) {
    return getFilesByLocale(getDirectoryIfModuleExists(moduleName), bundleName);
  }

  public List<File> getAllFilesInModule(String moduleName, String bundleName) {
    return getAllFilesInLocaleDir(getDirectoryIfModuleExists(moduleName), bundleName);
  }

  /**
   * Returns null for an unknown module, which getFilesByLocale and getAllFilesInLocaleDir treat as
   * an empty result.
   */
  public File getDirectoryIfModuleExists(String moduleName) {
    if (getConfigFileAccess().getAllModuleNames().contains(moduleName)) {
      return getDirectory(moduleName);
    }
    return null;
  }

  /**
   * Keys are locale codes; the root file without a suffix is left out, since its locale is null.
   */
  public static Map<String,File> getFilesByLocale(File localeDir, String bundleName) {
    if (localeDir == null || !localeDir.exists()) {
      return Collections.emptyMap();
    }

    Map<String, File> result = new HashMap<String, File>();
    for (File file : localeDir.listFiles()) {
      BundleItem bundleItem = parseBundleFileName(file.getName());
      if (bundleItem != null && bundleItem.getLocale() != null && bundleName.equals(bundleItem.getBundleName())) {
        result.put(bundleItem.getLocale(), file);
    }
    }
    return result;
  }

  private static List<File> getAllFilesInLocaleDir(File localeDir, String bundleName) {
    // If the module doesn't exist or has no locale directory, use an empty list
    if (localeDir == null || !localeDir.exists()) {
      return Collections.emptyList();
    }

    List<File> result = new ArrayList<File>();
    for (File file : localeDir.listFiles()) {
      BundleItem bundleItem = parseBundleFileName(file.getName());
      // Unlike getFilesByLocale, this keeps the root file too.
      if (bundleItem != null && bundleName.equals(bundleItem.getBundleName())) {
        result.add(file);
      }
    }
    return result;
  }

  /**
   * The bundle name keeps its extension, so "display.properties" parses to bundle
   * "display.properties" with a null locale; names that do not match give null.
   */
  public static BundleItem parseBundleFileName(String fileName) {
    Matcher matcher = BUNDLE_NAME_PATTERN.matcher(fileName);
    if (matcher.matches()) {
      return new BundleItem(matcher.group(1) + Strings.nullToEmpty(matcher.group(3)), matcher.group(2));
    }
    return null;
  }



  /**
   * Results are grouped by locale level, then by module order. For "en_US" with fallback, it
   * checks display_en_US.properties, then display_en.properties, then display.properties.
   */
  public List<File> getFiles(String bundleName, String localeCode, boolean fallback, boolean includeRoot, String... forModules) {
	Set<String> modules;
	// A null or empty module array means no module filter.
	if (forModules != null && forModules.length != 0) {
		modules = Sets.newHashSet(forModules);
	} else
		modules = null;
    IConfigFileAccess access = getConfigFileAccess();
    List<File> files = new ArrayList<File>();

    ULocale moduleLocale = new ULocale(localeCode);
    // do-while ensures the requested locale is always searched, even when fallback is false.
    do {
      for (String moduleName : access.getAllModuleNames()) {
		if (modules != null && !modules.contains(moduleName))
        {
          continue;
        }

        String localizedFileName = LocaleCatalog.localizedFileName(bundleName, moduleLocale.toString());

        File directory = getDirectory(moduleName);
        File localizedFile = getFileFromDirectoryIfItExists(directory, localizedFileName);

        if(localizedFile != null) {
          files.add(localizedFile);
        }
      }
      moduleLocale = moduleLocale.getFallback();
    } while(moduleLocale != null && (includeRoot || !moduleLocale.toString().isEmpty()) && fallback);
    return files;
  }
  
  private File getFileFromDirectoryIfItExists(File directory, String fileName) {
    // Existence is checked through the platform file system instead of java.io.File.
    IDirectory iDirectory = CommonServices.getFileSystem().getIDirectory(directory);
    if(iDirectory.hasChildFile(fileName)){
      return new File(directory,fileName);
    }else{
      return null;
    }
    
  }

  public File getDirectory(String moduleName) {
    return new File(getConfigFileAccess().getModuleRoot(moduleName), path);
  }


  /**
   * Modules without a locale directory get no entry in the map.
   */
  public Map<String, List<File>> fetchFiles(FileFilter filter) {
    Map<String, List<File>> result = new HashMap<String, List<File>>();
    IConfigFileAccess access = getConfigFileAccess();
    for (String moduleName : access.getAllModuleNames()) {
      File localeDir = getDirectory(moduleName);
      if (!localeDir.exists()) {
        continue;
      }
      result.put(moduleName, Arrays.asList(localeDir.listFiles(filter)));
    }
    return result;
  }

  protected IConfigFileAccess getConfigFileAccess() {
    return configFileAccessProvider.get();
  }
  

  /**
   * Value type for a parsed bundle file name; equals and hashCode accept null fields, so items
   * with a null locale can still be compared and hashed.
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
    
    /**
     * Rebuilds the on-disk name, so a root item gives back its bundle name.
     */
    public String toLocalizedFileName() {
      return LocaleCatalog.localizedFileName(bundleName, locale);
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

}

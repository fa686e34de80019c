/*
 * Adds lookups for files kept in per-locale or per-country subfolders of each backing directory.
 * The locale lookup tries the backing directories in order and, when fallback is on, walks up the
 * ICU locale fallback chain. The country lookup can fall back to the unlocalized file at the top
 * of the backing directories. Both return the last path tried when no candidate exists.
 */
package com.elnovio.modules.file;

import com.ibm.icu.util.ULocale;

import java.io.File;
import java.util.Map;

public class LocalizedVirtualDirectory
  extends VirtualDirectory
{
  public LocalizedVirtualDirectory(File... backingDirs) {
    super(backingDirs);
  }

  public LocalizedVirtualDirectory(Map<String, File> rootByModule) {
    super(rootByModule);
  }

  public LocalizedVirtualDirectory(VirtualDirectory parent, String name) {
    super(parent, name);
  }

  public File getFileByLocaleCode(String filename, String localeCode) {
    return getFileByLocaleCode(filename, localeCode, false);
  }

  public File getFileByLocaleCode(String filename, String localeCode, boolean fallback) {
    ULocale uLocale = new ULocale(localeCode);
    File possibleFile = null;
    String extension = "";
    String nameRoot = filename;
    // The name is split at its last dot, so messages.properties with fr_CA also yields the
    // candidate messages_fr_CA.properties. A name without a dot gets an empty extension.
    int idx = filename.lastIndexOf(".");
    if (idx > -1) {
      nameRoot = filename.substring(0, idx);
      extension = filename.substring(idx);
    }

    // Walk up the locale fallback chain (when allowed) until a matching file exists
    do {
      String localizedName = nameRoot + "_" + uLocale.toString() + extension;
      // The localized-name candidate is skipped when the locale string is blank.
      boolean checkLocalizedName = !uLocale.toString().trim().equals("");
      for (File file : this._backingDirs) {
        // For each backing dir, locale/filename is checked before locale/localizedName, and the
        // first existing hit ends the scan.
        possibleFile = new File(new File(file, uLocale.toString()), filename);
        if (possibleFile.exists())
          break;
        if (checkLocalizedName) {
          possibleFile = new File(new File(file, uLocale.toString()), localizedName);
          if (possibleFile.exists())
            break;
        }
      }
      // The loop repeats only while fallback is on, a next locale exists and nothing has matched
      // yet. Without fallback, only the given locale is tried.
      uLocale = uLocale.getFallback();
    }
    while (possibleFile != null && !possibleFile.exists() && uLocale != null && fallback);

    return possibleFile;
  }

  public File getFileByCountryCode(String filename, String countryCode) {
    return getFileByCountryCode(filename, countryCode, false);
  }

  public File getFileByCountryCode(String filename, String countryCode, boolean fallback) {
    File possibleFile = null;

    for (File file : this._backingDirs) {
      possibleFile = new File(new File(file, countryCode), filename);
      if (possibleFile.exists()) {
        break;
      }
    }

    // Fall back to the file directly under the backing directories
    if (possibleFile != null && !possibleFile.exists() && fallback)
    {
      // The first backing dir that holds the file at its top level wins; otherwise the last
      // top-level path tried is returned.
      for (File file : this._backingDirs) {
        possibleFile = new File(file, filename);
        if (possibleFile.exists()) {
          return possibleFile;
        }
      }
    }

    return possibleFile;
  }
}

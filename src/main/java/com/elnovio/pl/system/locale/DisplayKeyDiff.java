/*
 * Writes the display keys that each locale is missing to properties files. It takes a map of
 * locale code to missing key and value from the languages service, then writes one file per locale
 * under the destination's config/locale folder: a comment header, then each key through the
 * display-key formatter.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.commons.util.PropertiesFormatter;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class DisplayKeyDiff {
  private static final String CONFIG_LOCALE_DIR = "config/locale";

  public void diffDisplayKeys( String destDirName) throws IOException {
    // This cast throws ClassCastException if the registered languages service is another
    // implementation.
    LanguagesImpl locales = (LanguagesImpl) PLDependencies.getLanguages();
    Map<String, Map<String, DisplayKeyValue>> missing = locales.getMissingDisplayKeys();
    // With nothing missing, no folder or file is created.
    if (missing.isEmpty()) {
      System.out.println("No missing display keys found");
      return;
    }

    PropertiesFormatter formatter = PropertiesFormatter.DISPLAY_KEYS;
    File destDir = new File(destDirName);
    File root = new File(destDir, CONFIG_LOCALE_DIR);
    if (! root.exists()) {
      root.mkdirs();
    }
    for (Map.Entry<String, Map<String, DisplayKeyValue>> entry : missing.entrySet()) {
      // For example, locale code fr_FR gives display_fr_FR.properties.
      File file = new File(root, "display_" + entry.getKey() + ".properties");
      CheckedPrintWriter pw = new CheckedPrintWriter(FileUtil.getFileWriter(file));
      pw.println("#");
      pw.println("# Missing display keys for locale");
      pw.println("# " + entry.getKey());
      pw.println("#");
      for (Map.Entry<String, DisplayKeyValue> key : entry.getValue().entrySet()) {
        formatter.writeProperty(pw, key.getKey(), key.getValue().value);
      }
      pw.close();
    }
  }
}

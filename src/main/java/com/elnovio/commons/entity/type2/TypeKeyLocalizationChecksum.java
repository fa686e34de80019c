/*
 * Computes fingerprints of each module's typelist localization bundles so that changes affecting
 * typekeys can be detected. createChecksums walks every module, fingerprints each
 * typelist.properties bundle file with createChecksum, and collects the results by module and file
 * name.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.commons.config.LocaleCatalog;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.metadata.checksum.FileEntry;
import com.elnovio.pl.metadata.checksum.PropertiesChecksumBuilder;

import gw.util.fingerprint.FP64;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Utility class for figuring out the checksum of the localization entries that could affect typekeys.
 */
public class TypeKeyLocalizationChecksum {
  /**
   * Matched against a whole key, this accepts keys starting with "TypeKey." or
   * "TypeKeyDescription.".
   */
  public static final Pattern INCLUDE_PATTERN = Pattern.compile("TypeKey(Description)?\\..*");

  public static Map<FileEntry, String> createChecksums() throws IOException {
    // A TreeMap gives the result a sorted, repeatable iteration order by FileEntry.
    Map<FileEntry, String> checksums = new TreeMap<>();
    IConfigFileAccess cfa = ConfigFileAccess.INSTANCE.get();
    List<String> modules = cfa.getAllModuleNames();
    for (String module : modules ) {
      //Open all the bundles for this module
      List<File> files = LocaleCatalog.DEFAULT.getAllFilesInModule(module, "typelist.properties");
      for (File file : files) {
        String checksum = createChecksum(file);
        // The key holds only the module and the bare file name, so two files with the same name in
        // one module overwrite each other and the last one wins.
        checksums.put(new FileEntry(module, file.getName()), checksum);
      }
    }
    return checksums;
  }

  public static String createChecksum(File propertyFile) throws IOException {
    PropertiesChecksumBuilder builder = new PropertiesChecksumBuilder();
    FP64 fingerprint = builder.fingerprint(propertyFile, INCLUDE_PATTERN);
    // The 64-bit fingerprint covers only the property entries that pass INCLUDE_PATTERN.
    return fingerprint.toHexString();
  }
}

/*
 * Computes an FP64 fingerprint of every ".sort" file found through the default locale catalog,
 * keyed by owning module and file path.
 */
package com.elnovio.commons.entity.type2;

import com.google.common.collect.Iterables;
import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.commons.config.LocaleCatalog;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.metadata.checksum.FileEntry;

import gw.util.fingerprint.FP64;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FilenameUtils;

/**
 * Checksum {@link TypelistSortOrderLoader}'s data.
 */
public class TypelistSortOrderChecksum {

  /**
   * Create a checksum map for all TypelistSortOrder configuration files.
   *
   * @return checksums keyed by module and file path
   */
  public static Map<FileEntry, String> createChecksums() throws IOException {
    // TreeMap keeps entries in FileEntry order, so iteration does not depend on the order files
    // were discovered.
    Map<FileEntry, String> checksums = new TreeMap<FileEntry, String>();
    IConfigFileAccess cfa = ConfigFileAccess.INSTANCE.get();

    // fetchFiles returns groups of files as map values, which are flattened into one sequence. The
    // extension match is exact and case-sensitive.
    Iterable<File> sortFiles = Iterables.concat(LocaleCatalog.DEFAULT.fetchFiles(new FileFilter() {
      @Override
      public boolean accept(File file) {
        return "sort".equals(FilenameUtils.getExtension(file.getName()));
      }
    }).values());

    for (File file : sortFiles) {
      String module = cfa.getModuleForFile(file);
      // The fingerprint covers the file's contents, rendered as hex.
      String checksum = new FP64(new FileInputStream(file)).toHexString();
      // Two files with the same module and path would share one entry, with the later one winning.
      checksums.put(new FileEntry(module, file.getPath()), checksum);
    }
    return checksums;
  }
}

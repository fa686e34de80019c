package com.elnovio.pl.system.database.perfdownload;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Shared by the old style collectors, which render their pages into a zip file.
 */
class OldStyleCollectorUtil {

  private OldStyleCollectorUtil() {
  }

  /**
   * Reads the whole zip into memory and deletes the file, so nothing is left in the temp directory.
   */
  static InputStream convertToInputStream(File file) throws IOException {
    try {
      return new ByteArrayInputStream(Files.readAllBytes(file.toPath()));
    } finally {
      file.delete();
    }
  }
}

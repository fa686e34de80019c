/*
 * Names two bundled image files and copies either one byte for byte into a given directory,
 * keeping its file name.
 */
package com.elnovio.tools.dictionary.images;

import com.google.common.io.Files;
import com.google.common.io.Resources;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public enum StaticResource {
  DOWN_ARROW("blackdown.gif"),
  UP_ARROW("blackup.gif");

  private final String fileName;

  StaticResource(String fileName) {
    this.fileName = fileName;
  }

  public String getFileName() {
    return this.fileName;
  }

  public void copyTo(File outputDir) throws IOException {
    // Resolved relative to this enum's package; Guava throws IllegalArgumentException if the file
    // is absent.
    URL resource = Resources.getResource(getClass(), fileName);
    Resources.asByteSource(resource).copyTo(Files.asByteSink(new File(outputDir, fileName)));
  }
}

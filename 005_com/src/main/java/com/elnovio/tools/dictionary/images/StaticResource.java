/*
 * Lists image files stored as classpath resources beside this enum, and copies a chosen one, under
 * the same file name, into a given output directory.
 */
package com.elnovio.tools.dictionary.images;

import com.google.common.io.Files;
import com.google.common.io.Resources;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public enum StaticResource {
  DOWN_ARROW("blackdown.gif"),
  UP_ARROW("blackup.gif"),
  LOGO("Elnovio.gif");

  private final String fileName;

  private StaticResource(String fileName) {
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }

  public void copyTo(File outputDir) throws IOException {
    // Resolves the name relative to this enum's package; Guava throws IllegalArgumentException
    // when no such resource exists.
    URL resource = Resources.getResource(getClass(), fileName);
    Resources.asByteSource(resource).copyTo(Files.asByteSink(new File(outputDir, fileName)));
  }
}

package com.elnovio.modules.key;

import java.io.File;

/**
 * A configuration file of which every module's copy is used.
 */
public class MultiFileKey extends ConfigResourceKey {

  public MultiFileKey(String name, String path, boolean required, boolean locked, String description) {
    this(name, path, null, required, locked, description);
  }

  public MultiFileKey(String name, String path, String overridingSysProp, boolean required, boolean locked, String description) {
    super(name, path, overridingSysProp, required, locked, description);
  }

  /**
   * The copies that exist, the overriding system property's first, then in module order.
   */
  @Override
  public File[] getFiles() {
    return super.getFiles();
  }

  public File[] getFilesInReverseOrder() {
    File[] files = getFiles();
    for (int i = 0, j = files.length - 1; i < j; i++, j--) {
      File file = files[i];
      files[i] = files[j];
      files[j] = file;
    }
    return files;
  }
}

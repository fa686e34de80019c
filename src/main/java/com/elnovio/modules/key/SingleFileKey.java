package com.elnovio.modules.key;

import java.io.File;

/**
 * A configuration file of which the first module that has it gives the one copy used.
 */
public class SingleFileKey extends ConfigResourceKey {

  public SingleFileKey(String name, String path, boolean required, boolean locked, String description) {
    this(name, path, null, required, locked, description);
  }

  public SingleFileKey(String name, String path, String overridingSysProp, boolean required, boolean locked, String description) {
    super(name, path, overridingSysProp, required, locked, description);
  }

  /**
   * The key of the given name when it is a single-file key, else null.
   */
  public static SingleFileKey get(String name) {
    ConfigResourceKey key = ConfigResourceKey.get(name);
    return key instanceof SingleFileKey ? (SingleFileKey) key : null;
  }

  /**
   * The file from the overriding system property if set, else from the first module that has it.
   */
  @Override
  public File getFile() {
    return super.getFile();
  }
}

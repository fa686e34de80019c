package com.elnovio.modules.key;

import java.io.File;

/**
 * A configuration directory of which the first module that has it gives the one copy used.
 */
public class SingleDirKey extends ConfigResourceKey {

  public SingleDirKey(String name, String path, boolean required, boolean locked, String description) {
    this(name, path, null, required, locked, description);
  }

  public SingleDirKey(String name, String path, String overridingSysProp, boolean required, boolean locked, String description) {
    super(name, path, overridingSysProp, required, locked, description);
  }

  public File getDir() {
    return getFile();
  }
}

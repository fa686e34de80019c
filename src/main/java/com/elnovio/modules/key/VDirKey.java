package com.elnovio.modules.key;

import com.elnovio.modules.file.VirtualDirectory;

/**
 * A configuration directory seen through all modules: a file in an earlier module shadows the same file in later ones.
 */
public class VDirKey extends ConfigResourceKey {

  public VDirKey(String name, String path, boolean required, boolean locked, String description) {
    this(name, path, null, required, locked, description);
  }

  public VDirKey(String name, String path, String overridingSysProp, boolean required, boolean locked, String description) {
    super(name, path, overridingSysProp, required, locked, description);
  }

  public VirtualDirectory getDir() {
    return new VirtualDirectory(buildRoots());
  }
}

/*
 * Configuration key giving one directory read from all modules together, built over the same
 * per-module roots a virtual directory would use.
 */
package com.elnovio.modules.key;

import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.modules.file.VirtualDirectory;

/**
 * A configuration directory whose copies in all modules are used together.
 */
public class MultiDirKey extends ConfigResourceKey {

  public MultiDirKey(String name, String path, boolean required, boolean locked, String description) {
    this(name, path, null, required, locked, description);
  }

  public MultiDirKey(String name, String path, String overridingSysProp, boolean required, boolean locked, String description) {
    super(name, path, overridingSysProp, required, locked, description);
  }

  public MultiDirectory getDirs() {
    // The virtual directory resolves the roots, and its cloned backing-directory array, with order
    // kept, then backs the multi directory.
    return new MultiDirectory(new VirtualDirectory(buildRoots()));
  }
}

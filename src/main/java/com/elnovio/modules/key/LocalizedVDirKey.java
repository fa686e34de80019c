package com.elnovio.modules.key;

import com.elnovio.modules.file.LocalizedVirtualDirectory;

/**
 * A configuration directory seen through all modules, holding one subdirectory per locale.
 */
public class LocalizedVDirKey extends VDirKey {

  public LocalizedVDirKey(String name, String path, String overridingSysProp, boolean required, boolean locked, String description) {
    super(name, path, overridingSysProp, required, locked, description);
  }

  @Override
  public LocalizedVirtualDirectory getDir() {
    return new LocalizedVirtualDirectory(buildRoots());
  }
}

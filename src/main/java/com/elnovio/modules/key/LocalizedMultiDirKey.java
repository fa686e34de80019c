package com.elnovio.modules.key;

/**
 * A configuration directory whose copies in all modules are used together, holding one
 * subdirectory per locale.
 */
public class LocalizedMultiDirKey extends MultiDirKey {

  public LocalizedMultiDirKey(String name, String path, String overridingSysProp, boolean required, boolean locked, String description) {
    super(name, path, overridingSysProp, required, locked, description);
  }
}

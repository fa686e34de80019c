/*
 * Collects a name, path and settings, then turns them into a LocalizedMultiDirKey.
 */
package com.elnovio.commons.config;

import com.elnovio.modules.key.LocalizedMultiDirKey;

public class LocalizedMultiDirKeyBuilder extends ConfigResourceKeyBuilder<LocalizedMultiDirKeyBuilder> {

  /**
   * Package-private: only code in this package creates it.
   */
  LocalizedMultiDirKeyBuilder(String name, String path) {
    super(name, path);
  }

  public LocalizedMultiDirKey build() {
    return new LocalizedMultiDirKey(_name, _path, _overridingSysProp, _required, _locked, _desc);
  }
}

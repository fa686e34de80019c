/*
 * Collects a name and path plus inherited settings, and build turns them into a
 * LocalizedMultiFileKey.
 */
package com.elnovio.commons.config;

import com.elnovio.modules.key.LocalizedMultiFileKey;

public class LocalizedMultiFileKeyBuilder extends ConfigResourceKeyBuilder<LocalizedMultiFileKeyBuilder> {

  LocalizedMultiFileKeyBuilder(String name, String path) {
    super(name, path);
  }

  /**
   * Each call returns a new key.
   */
  public LocalizedMultiFileKey build() {
    return new LocalizedMultiFileKey(_name, _path, _overridingSysProp, _required, _locked, _desc);
  }
}

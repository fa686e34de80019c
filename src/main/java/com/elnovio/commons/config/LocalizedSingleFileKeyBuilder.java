/*
 * Gathers settings through the base builder's fields; build creates a LocalizedSingleFileKey from
 * them.
 */
package com.elnovio.commons.config;

import com.elnovio.modules.key.LocalizedSingleFileKey;

public class LocalizedSingleFileKeyBuilder extends ConfigResourceKeyBuilder<LocalizedSingleFileKeyBuilder> {

  LocalizedSingleFileKeyBuilder(String name, String path) {
    super(name, path);
  }

  /**
   * Passes the six inherited values in constructor order.
   */
  public LocalizedSingleFileKey build() {
    return new LocalizedSingleFileKey(_name, _path, _overridingSysProp, _required, _locked, _desc);
  }
}

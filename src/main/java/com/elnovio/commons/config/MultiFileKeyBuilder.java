/*
 * Turns the shared builder's name, path, override property, flags and description into a
 * MultiFileKey.
 */
package com.elnovio.commons.config;

import com.elnovio.modules.key.MultiFileKey;

public class MultiFileKeyBuilder extends ConfigResourceKeyBuilder<MultiFileKeyBuilder> {

  MultiFileKeyBuilder(String name, String path) {
    super(name, path);
  }

  public MultiFileKey build() {
    return new MultiFileKey(_name, _path, _overridingSysProp, _required, _locked, _desc);
  }
}

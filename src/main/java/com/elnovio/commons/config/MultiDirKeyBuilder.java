/*
 * Turns the shared builder's name, path, override property, flags and description into a
 * MultiDirKey.
 */
package com.elnovio.commons.config;

import com.elnovio.modules.key.MultiDirKey;

public class MultiDirKeyBuilder extends ConfigResourceKeyBuilder<MultiDirKeyBuilder> {

  MultiDirKeyBuilder(String name, String path) {
    super(name, path);
  }

  public MultiDirKey build() {
    return new MultiDirKey(_name, _path, _overridingSysProp, _required, _locked, _desc);
  }
}

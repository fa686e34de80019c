/*
 * Turns the shared builder's name, path, override property, flags and description into a
 * SingleDirKey.
 */
package com.elnovio.commons.config;

import com.elnovio.modules.key.SingleDirKey;

public class SingleDirKeyBuilder extends ConfigResourceKeyBuilder<SingleDirKeyBuilder> {

  SingleDirKeyBuilder(String name, String path) {
    super(name, path);
  }

  public SingleDirKey build() {
    return new SingleDirKey(_name, _path, _overridingSysProp, _required, _locked, _desc);
  }
}

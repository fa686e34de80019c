/*
 * Turns the shared builder's name, path, override property, flags and description into a VDirKey.
 */
package com.elnovio.commons.config;

import com.elnovio.modules.key.VDirKey;

public class VDirKeyBuilder extends ConfigResourceKeyBuilder<VDirKeyBuilder> {
  VDirKeyBuilder(String name, String path) {
    super(name, path);
  }

  public VDirKey build() {
    return new VDirKey(_name, _path, _overridingSysProp, _required, _locked, _desc);
  }
}

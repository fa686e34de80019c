/*
 * Turns the shared builder's name, path, override property, flags and description into a
 * SingleFileKey.
 */
package com.elnovio.commons.config;

import com.elnovio.modules.key.SingleFileKey;

public class SingleFileKeyBuilder extends ConfigResourceKeyBuilder<SingleFileKeyBuilder> {

  SingleFileKeyBuilder(String name, String path) {
    super(name, path);
  }

  public SingleFileKey build() {
    return new SingleFileKey(_name, _path, _overridingSysProp, _required, _locked, _desc);
  }
}

/*
 * Builds a LocalizedVDirKey from the name, path and settings held by the base builder.
 */
package com.elnovio.commons.config;

import com.elnovio.modules.key.LocalizedVDirKey;

public class LocalizedVDirKeyBuilder extends ConfigResourceKeyBuilder<LocalizedVDirKeyBuilder> {

  /**
   * Only same-package code can call this.
   */
  LocalizedVDirKeyBuilder(String name, String path) {
    super(name, path);
  }

  public LocalizedVDirKey build() {
    return new LocalizedVDirKey(_name, _path, _overridingSysProp, _required, _locked, _desc);
  }
}

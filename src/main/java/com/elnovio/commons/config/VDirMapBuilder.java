/*
 * Builds a VDirMap from the shared name, path, flags and description plus the name-to-path
 * override pairs given at construction.
 */
package com.elnovio.commons.config;

import com.elnovio.modules.key.VDirMap;

import gw.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class VDirMapBuilder extends ConfigResourceKeyBuilder<VDirKeyBuilder> {
  private Pair<String, String>[] _overrides;

  VDirMapBuilder(String name, String path, Pair<String, String>... overrides) {
    super(name, path);
    _overrides = overrides;
  }

  public VDirMap build() {
    Map<String, String> overrides = new HashMap<String, String>();
    // Pairs are copied into a fresh map in order, so a repeated first value keeps the last pair's
    // second, and no pairs give an empty map.
    for (Pair<String, String> override: _overrides) {
      overrides.put(override.getFirst(), override.getSecond());
    }
    return new VDirMap(_name, _path, _required, _locked, _desc, overrides);
  }
}

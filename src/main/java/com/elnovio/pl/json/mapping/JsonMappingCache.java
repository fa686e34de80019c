package com.elnovio.pl.json.mapping;

import gw.api.json.mapping.JsonMapping;

/**
 * The JSON mappings of the server, held in PLDependencies.
 */
public interface JsonMappingCache {
  JsonMapping getMapping(String name);

  JsonMappingWithValidation getMappingWithValidation(String versionedName);

  /**
   * Drops the loaded mappings, so they are read again.
   */
  void reset();
}

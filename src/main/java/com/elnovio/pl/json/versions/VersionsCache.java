package com.elnovio.pl.json.versions;

/**
 * Cache to map from a String-representation of a JSON ref (but not the model class it refers to) to a {@link Version}
 */
public interface VersionsCache
  {
  /**
   * Get the Version corresponding to the key for an API document
   */
  Version getVersionForAPI( String name );

  /**
   * Get the Version corresponding to the key for a schema
   */
  Version getVersionForSchema( String name );
  }

package com.elnovio.pl.system.database;

import com.elnovio.pl.system.entity.VersionedKey;

import entity.Versionable;

import gw.api.database.BeanCacheControl;
import gw.pl.persistence.core.Key;

/**
 * Finds versioned keys and the current versionable beans that conflict with given versioned keys.
 */
public interface VersionKeyFinder
{
  Versionable[] findCurrentConflictingVersionableBeans( VersionedKey[] versionableKeys );

  /**
   * Same lookup as the overload above, with the given cache control deciding how the bean cache is
   * consulted.
   */
  Versionable[] findCurrentConflictingVersionableBeans( VersionedKey[] versionableKeys, BeanCacheControl cache );

  VersionedKey[] findVersionedKeys( Key[] versionableKeys );
}

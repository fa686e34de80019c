package com.elnovio.pl.system.database;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.entity.VersionedKey;

import gw.api.database.BeanCacheControl;

/**
 * Looks up versioned keys and the current versionable beans that conflict with them.
 */
public interface VersionKeyFinder {

  /**
   * Returns the current versionable beans (one per key) that conflict with
   * the given versioned keys.
   *
   * @param versionedKeys array of keys which identify a versionable set
   */
  public VersionableBean[] findCurrentConflictingVersionableBeans(final VersionedKey[] versionedKeys);

  /**
   * Same lookup as above, with a BeanCacheControl passed through.
   */
  public VersionableBean[] findCurrentConflictingVersionableBeans(final VersionedKey[] versionedKeys,
                                                                  BeanCacheControl beanCacheControl);

  /**
   * Returns an array of {@link VersionedKey} objects, given instance keys.
   *
   * @param keys keys for {@link com.elnovio.pl.system.entity.VersionedKey} to find.
   * @return versioned keys.
   */
  public VersionedKey[] findVersionedKeys(final Key[] keys);
}

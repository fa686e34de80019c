/*
 * A final VersionedKey subtype that only wraps a given Key.
 */
package com.elnovio.pl.system.entity;

import gw.pl.persistence.core.Key;

public final class EffDatedMergeBaseEvictionKey extends VersionedKey {
  public EffDatedMergeBaseEvictionKey(Key key) {
    super(key);
  }
}

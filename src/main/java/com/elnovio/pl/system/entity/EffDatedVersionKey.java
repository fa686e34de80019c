/*
 * A versioned key that also carries an effective-dated key. That key comes from the entity itself,
 * or is passed in with a base key, either with or without an explicit version number.
 */
package com.elnovio.pl.system.entity;

import entity.EffDated;

import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;

import java.io.Serializable;

public class EffDatedVersionKey extends VersionedKey implements Serializable {
  private EffDatedKey _effDatedKey;

  public EffDatedVersionKey(EffDated entity) {
    super(entity);
    _effDatedKey = entity.getEffDatedKey();
  }

  public EffDatedVersionKey(Key baseVersionKey, int version, EffDatedKey key) {
    super(baseVersionKey, version);
    _effDatedKey = key;
  }

  public EffDatedVersionKey(Key baseVersionKey, EffDatedKey key) {
    super(baseVersionKey);
    _effDatedKey = key;
  }

  public EffDatedKey getEffDatedKey() {
    return _effDatedKey;
  }
}

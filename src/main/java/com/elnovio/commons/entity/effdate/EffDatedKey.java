/*
 * Value object pairing a branch key with a fixed key, and no setter changes either field after
 * construction. The non-null checks in the constructor let every other method dereference both
 * fields without guarding. Its equals and hashCode make it usable as a map or set key.
 */
package com.elnovio.commons.entity.effdate;

import com.elnovio.commons.entity.Key;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

/**
 * Represents a logical key to effective dated bean.  The logical key is represented as a tuple (BranchId, FixedId)
 */
@PublishInGosu
public class EffDatedKey implements Serializable {
  private Key _branchId;
  private Key _fixedId;

  @Scriptable(ScriptabilityModifier.ALL)
  public EffDatedKey(Key branchId, Key fixedId) {
    if (branchId == null) {
      throw new IllegalArgumentException("Can't have NULL branchId");
    }
    if (fixedId == null) {
      throw new IllegalArgumentException("Can't have NULL fixedId");
    }
    _branchId = branchId;
    _fixedId = fixedId;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public Key getBranchId() {
    return _branchId;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public Key getFixedId() {
    return _fixedId;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isBranch() {
    return _fixedId.getType().isEffDatedBranch();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isTemporary() {
    return _branchId.isTemporary() || _fixedId.isTemporary();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String toString() {
    return "(" + _branchId.getValue() + ", " + _fixedId.getValue() + ")";
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public EffDatedKey rekey(Key oldId, Key newId) {
    boolean rekeyBranchId = getBranchId().equals(oldId);
    boolean rekeyFixedId = getFixedId().equals(oldId);
    if (!rekeyBranchId && !rekeyFixedId) {
      return this;
    }
    return new EffDatedKey(rekeyBranchId ? newId : getBranchId(), rekeyFixedId ? newId : getFixedId());
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean equals(Object o) {
    if (this == o) return true;
    // Exact class comparison, so a subclass instance never equals a plain EffDatedKey.
    if (o == null || getClass() != o.getClass()) return false;

    EffDatedKey key = (EffDatedKey) o;

    if (!_fixedId.equals(key._fixedId)) return false;
    //noinspection RedundantIfStatement
    if (!_branchId.equals(key._branchId)) return false;

    return true;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public int hashCode() {
    // Standard 31-multiplier combination over the same two fields that equals compares, so equal
    // keys always get equal hashes.
    int result = _branchId.hashCode();
    result = 31 * result + _fixedId.hashCode();
    return result;
  }
}

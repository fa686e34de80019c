package gw.pl.persistence.core.effdate;

import gw.pl.persistence.core.Key;

import java.io.Serializable;

/**
 * Identifies one effective-dated entity across its versions: the branch it belongs to and its
 * fixed id, which all versions share.
 */
public class EffDatedKey implements Serializable {
  private final Key _branchId;
  private final Key _fixedId;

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

  public Key getBranchId() {
    return _branchId;
  }

  public Key getFixedId() {
    return _fixedId;
  }

  /**
   * True if this key stands for the branch itself.
   */
  public boolean isBranch() {
    return _fixedId.getType().isEffDatedBranch();
  }

  public boolean isTemporary() {
    return _branchId.isTemporary() || _fixedId.isTemporary();
  }

  public String toString() {
    return "(" + _branchId.getValue() + ", " + _fixedId.getValue() + ")";
  }

  /**
   * Returns this key with oldId replaced by newId wherever it occurs, or this key itself when
   * oldId does not occur.
   */
  public EffDatedKey rekey(Key oldId, Key newId) {
    boolean rekeyBranchId = _branchId.equals(oldId);
    boolean rekeyFixedId = _fixedId.equals(oldId);
    if (!rekeyBranchId && !rekeyFixedId) {
      return this;
    }
    return new EffDatedKey(rekeyBranchId ? newId : _branchId, rekeyFixedId ? newId : _fixedId);
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    EffDatedKey key = (EffDatedKey) o;
    return _fixedId.equals(key._fixedId) && _branchId.equals(key._branchId);
  }

  public int hashCode() {
    return 31 * _branchId.hashCode() + _fixedId.hashCode();
  }
}

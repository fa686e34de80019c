/*
 * An immutable value whose equals and hashCode go through Objects.equals and Objects.hash on the
 * same three fields. That keeps the two consistent, and any field may be null.
 */
package com.elnovio.pl.system.database.datamodel;

import typekey.ConsistencyCheckType;

import java.util.Objects;

/**
 * Identifies one consistency check by table name, check type and fingerprint. Equal keys name
 * the same check, so a set of keys holds each check once.
 */
public final class ConCheckKey {
  private final String _tableName;
  private final ConsistencyCheckType _consistencyCheckType;
  private final String _fingerprint;

  public ConCheckKey(String tableName, ConsistencyCheckType consistencyCheckType, String fingerprint) {
    _tableName = tableName;
    _consistencyCheckType = consistencyCheckType;
    _fingerprint = fingerprint;
  }

  public String getTableName() {
    return _tableName;
  }

  public ConsistencyCheckType getConsistencyCheckType() {
    return _consistencyCheckType;
  }

  public String getFingerprint() {
    return _fingerprint;
  }

  @Override
  public boolean equals(Object o) {
    // instanceof is false for null, so equals(null) returns false. Because the class is final, no
    // subclass can make equality asymmetric.
    if (!(o instanceof ConCheckKey)) {
      return false;
    }
    ConCheckKey other = (ConCheckKey) o;
    return Objects.equals(_tableName, other._tableName)
        && Objects.equals(_consistencyCheckType, other._consistencyCheckType)
        && Objects.equals(_fingerprint, other._fingerprint);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_tableName, _consistencyCheckType, _fingerprint);
  }

  @Override
  public String toString() {
    // Joins the three fields with slashes, as table/type/fingerprint; a null field prints as the
    // word null.
    return _tableName + "/" + _consistencyCheckType + "/" + _fingerprint;
  }
}

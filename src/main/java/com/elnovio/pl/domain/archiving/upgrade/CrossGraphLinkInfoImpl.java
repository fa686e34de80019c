/*
 * Holds one cross-graph link as an immutable value: the source entity, the link name, the
 * public-ID field name on the other side, and the target entity. All four parts are required at
 * construction. Equality and hashing cover all four, so instances can serve as set members or map
 * keys.
 */
package com.elnovio.pl.domain.archiving.upgrade;

import gw.api.importing.graph.CrossGraphLinkInfo;

import java.util.Objects;

final class CrossGraphLinkInfoImpl implements CrossGraphLinkInfo {
  private final String _sourceEntityName;
  private final String _linkName;
  private final String _crossDomainPublicIDFieldName;
  private final String _targetEntityName;

  CrossGraphLinkInfoImpl(String sourceEntityName, String linkName, String crossDomainPublicIDFieldName, String targetEntityName) {
    // Each field is rejected with a NullPointerException if null, which lets equals() and
    // hashCode() dereference them without checks.
    _sourceEntityName = Objects.requireNonNull(sourceEntityName);
    _linkName = Objects.requireNonNull(linkName);
    _crossDomainPublicIDFieldName = Objects.requireNonNull(crossDomainPublicIDFieldName);
    _targetEntityName = Objects.requireNonNull(targetEntityName);
  }

  @Override
  public String getSourceEntityName() {
    return _sourceEntityName;
  }

  @Override
  public String getLinkName() {
    return _linkName;
  }

  @Override
  public String getCrossDomainPublicIDFieldName() {
    return _crossDomainPublicIDFieldName;
  }

  @Override
  public String getTargetEntityName() {
    return _targetEntityName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Exact class comparison, so an instance never equals another CrossGraphLinkInfo
    // implementation with the same four values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    CrossGraphLinkInfoImpl that = (CrossGraphLinkInfoImpl) o;

    if (!_sourceEntityName.equals(that._sourceEntityName)) {
      return false;
    }
    if (!_linkName.equals(that._linkName)) {
      return false;
    }
    if (!_crossDomainPublicIDFieldName.equals(that._crossDomainPublicIDFieldName)) {
      return false;
    }
    return _targetEntityName.equals(that._targetEntityName);
  }

  @Override
  public int hashCode() {
    // Folds the four hashes with multiplier 31 in field order, using the same fields as equals()
    // so equal objects hash alike.
    int result = _sourceEntityName.hashCode();
    result = 31 * result + _linkName.hashCode();
    result = 31 * result + _crossDomainPublicIDFieldName.hashCode();
    result = 31 * result + _targetEntityName.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "CrossGraphLinkInfoImpl{" +
        "_sourceEntityName='" + _sourceEntityName + '\'' +
        ", _linkName='" + _linkName + '\'' +
        ", _crossDomainPublicIDFieldName='" + _crossDomainPublicIDFieldName + '\'' +
        ", _targetEntityName='" + _targetEntityName + '\'' +
        '}';
  }
}

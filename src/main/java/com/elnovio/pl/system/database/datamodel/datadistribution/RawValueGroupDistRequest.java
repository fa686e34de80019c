package com.elnovio.pl.system.database.datamodel.datadistribution;

import gw.entity.IEntityPropertyInfo;

import java.util.Arrays;
import java.util.Objects;

/**
 * A value-group distribution request named by entity properties rather than column names; the
 * batch process turns it into a ValueGroupDistRequest for each table the properties map to. Two
 * requests are equal when they name the same properties, predicate and description.
 */
public class RawValueGroupDistRequest {

  private final IEntityPropertyInfo[] _properties;
  private final String _predicate;
  private final String _extendedDescription;

  public RawValueGroupDistRequest(IEntityPropertyInfo[] properties, String predicate, String extendedDescription) {
    _properties = properties;
    _predicate = predicate;
    _extendedDescription = extendedDescription;
  }

  public IEntityPropertyInfo[] getIEntityPropertyInfos() {
    return _properties;
  }

  public String getPredicate() {
    return _predicate;
  }

  public String getExtendedDescription() {
    return _extendedDescription;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof RawValueGroupDistRequest)) {
      return false;
    }
    RawValueGroupDistRequest other = (RawValueGroupDistRequest) o;
    return Arrays.equals(_properties, other._properties) && Objects.equals(_predicate, other._predicate)
        && Objects.equals(_extendedDescription, other._extendedDescription);
  }

  @Override
  public int hashCode() {
    return Objects.hash(Arrays.hashCode(_properties), _predicate, _extendedDescription);
  }
}

/*
 * Identifies an imported bean by its root entity type and public ID, serving as the key in
 * ImportManager's map of already imported beans and its set of beans excluded from import.
 * Equality and hashing use the root type's relative name together with the public ID, so two
 * subtypes of one root with the same ID are treated as the same bean.
 */
package com.elnovio.pl.system.exim;

import entity.KeyableBean;

import gw.entity.IEntityType;

import java.util.Objects;

class ExternalIdentifier {
  private final IEntityType _classData;
  private final String _publicID;

  ExternalIdentifier(IEntityType cd, String publicID) {
    // Normalizing to the root type lets subtypes of one hierarchy produce equal keys.
    cd = cd.getRootType();
    _classData = cd;
    _publicID = publicID;
  }

  ExternalIdentifier(KeyableBean bean) {
    this(bean.getIntrinsicType(), bean.getPublicID());
  }

  public String getPublicID() {
    return _publicID;
  }

  public IEntityType getIntrinsicType() {
    return _classData;
  }

  public String getEntityName() {
    return _classData.getRelativeName();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ExternalIdentifier)) {
      return false;
    }

    ExternalIdentifier externalID = (ExternalIdentifier) o;

    if (!getEntityName().equals(externalID.getEntityName())) {
      return false;
    }
    return _publicID.equals(externalID._publicID);
  }

  @Override
  public int hashCode() {
    return Objects.hash(getEntityName(), _publicID);
  }

  @Override
  public String toString() {
    return getEntityName() + "." + _publicID;
  }
}

/*
 * Identifies an imported bean by its root entity type and public id, so a subtype and its root
 * type give equal identifiers. The import manager and link resolver use it as a hash-map key to
 * find beans already imported and links still waiting.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityType;

/**
 * Unique identifier for a bean loaded from an import stream.
 */
class ExternalIdentifier {

  private IEntityType _classData;
  private String _publicID;

  ExternalIdentifier(KeyableBean bean) {
    this((IEntityType) bean.getIntrinsicType(), bean.getPublicID());
  }

  ExternalIdentifier(IEntityType classData, String publicID) {
    // Keeping the root type is what lets a bean's subtype match a link that names its root type.
    _classData = classData.getRootType();
    _publicID = publicID;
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

  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof ExternalIdentifier)) return false;

    final ExternalIdentifier externalID = (ExternalIdentifier) o;
    // Types are compared by relative name rather than by type object, so root types with the same
    // name count as equal.
    if (!getEntityName().equals(externalID.getEntityName())) {
      return false;
    } else if (!_publicID.equals(externalID._publicID)) {
      return false;
    } else {
      return true;
    }
  }

  public int hashCode() {
    int result;
    result = getEntityName().hashCode();
    // The hash uses the same two values as equals, so equal identifiers always hash alike.
    result = 29 * result + _publicID.hashCode();
    return result;
  }

  public String toString() {
    return getEntityName() + "." + _publicID;
  }
}

/*
 * Names a bean by its root entity type and a public id that must not be null. Its equals and
 * hashCode make it usable as a key in hash-based collections.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityType;

/**
 * Unique identifier for a bean, by root type and public id.
 */
public class PublicIdRef {

  private IEntityType _type;
  private String _publicID;

  public PublicIdRef(KeyableBean bean) {
    this((IEntityType) bean.getIntrinsicType(), bean.getPublicID());
  }

  public PublicIdRef(IEntityType type, String publicID) {
    // Rejecting a null id here lets equals and hashCode dereference it without checking.
    if (publicID == null) {
      throw new IllegalArgumentException("PublicId must be non-null");
    }
    // Keeping only the root type makes a subtype and its root type yield equal refs.
    _type = type.getRootType();
    _publicID = publicID;
  }

  public String getPublicID() {
   return _publicID;
  }

  public IEntityType getType() {
    return _type;
  }

  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof PublicIdRef)) return false;

    final PublicIdRef externalID = (PublicIdRef) o;
    // Types are compared by reference, which works because both sides hold root types.
    if (_type != externalID._type) {
      return false;
    } else if (!_publicID.equals(externalID._publicID)) {
      return false;
    } else {
      return true;
    }
  }

  public int hashCode() {
    int result;
    result = _type.hashCode();
    result = 29 * result + _publicID.hashCode();
    return result;
  }

  public String toString() {
    // Produces the root type's relative name, a dot, and the id.
    return _type.getRelativeName() + "." + _publicID;
  }
}

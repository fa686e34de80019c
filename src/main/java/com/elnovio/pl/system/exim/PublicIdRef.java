/*
 * Pairs an entity's root type with a public id so the pair works as a value key: equality and
 * hashing use both parts, and toString renders them as type name, dot, id.
 */
package com.elnovio.pl.system.exim;

import entity.KeyableBean;

import gw.entity.IEntityType;

/**
 * Identifies a bean by entity type and public id.
 */
public class PublicIdRef {
  private final IEntityType _type;
  private final String _publicID;

  public PublicIdRef(IEntityType type, String publicID) {
    if (publicID == null) {
      throw new IllegalArgumentException("PublicId must be non-null");
    }
    // Normalizing to the root type makes refs to subtypes of one hierarchy with the same public id
    // equal; a null type throws NullPointerException here.
    type = type.getRootType();
    _type = type;
    _publicID = publicID;
  }

  public PublicIdRef(KeyableBean bean) {
    this(bean.getIntrinsicType(), bean.getPublicID());
  }

  public String getPublicID() {
    return _publicID;
  }

  public IEntityType getType() {
    return _type;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PublicIdRef)) {
      return false;
    }

    PublicIdRef externalID = (PublicIdRef) o;

    // Types are compared by reference, while ids are compared by string equality.
    return _type == externalID._type && _publicID.equals(externalID._publicID);
  }

  @Override
  public int hashCode() {
    int result = (_type).hashCode();
    result = 29 * result + _publicID.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return _type.getRelativeName() + "." + _publicID;
  }
}

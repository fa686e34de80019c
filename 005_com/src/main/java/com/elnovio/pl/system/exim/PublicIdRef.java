/*
 * Value that identifies an entity by its root type and public id, so usable as a map or set key. A
 * reference made from a subtype equals one made from its root type, and toString prints the type's
 * relative name, a dot, then the id.
 */
package com.elnovio.pl.system.exim;

import entity.KeyableBean;

import gw.entity.IEntityType;

public class PublicIdRef {
  private IEntityType _type;
  private String _publicID;
  
  public PublicIdRef(IEntityType type, String publicID) {
    if (publicID == null) {
      throw new IllegalArgumentException("PublicId must be non-null");
    }

    // Normalizing to the root type lets equals compare types by identity; a null type throws
    // NullPointerException here.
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
    PublicIdRef other = (PublicIdRef) o;
    if (_type != other._type) {
      return false;
    }
    return _publicID.equals(other._publicID);
  }

  @Override
  public int hashCode() {
    int result = _type.hashCode();
    // Hash is 29 times the type hash plus the id hash, so both parts affect the bucket.
    result = 29 * result + _publicID.hashCode();
    return result;
  }
  
  @Override
  public String toString() {
    return _type.getRelativeName() + "." + _publicID;
  }
}

/*
 * Cache key that pairs an entity type with a public id. Two keys match when either type is
 * assignable from the other and the ids are equal, including when both ids are null.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.util.ArgCheck;

import gw.entity.IEntityType;

import org.apache.commons.lang.ObjectUtils;

public class PublicIdCacheKey {
  private IEntityType _type;
  private String _publicId;

  public PublicIdCacheKey(IEntityType type, String publicId) {
    ArgCheck.nonNull(type, "type");
    _type = type;
    _publicId = publicId;
  }

  public IEntityType getType() {
    return _type;
  }

  public String getPublicId() {
    return _publicId;
  }

  public boolean equals(Object obj) {
    if (obj instanceof PublicIdCacheKey) {
      PublicIdCacheKey otherKey = (PublicIdCacheKey) obj;
      return (_type.isAssignableFrom(otherKey._type) || otherKey._type.isAssignableFrom(_type))
          && ObjectUtils.equals(_publicId, otherKey._publicId);
    }
    // Any other kind of object falls back to identity comparison, which is false here.
    return super.equals(obj);
  }

  public int hashCode() {
    // The hash uses only the public id. Equal keys may have different but related types, so the
    // type cannot be part of the hash. A null id hashes to 0.
    if (_publicId == null) {
      return 0;
    }
    return _publicId.hashCode();
  }
}

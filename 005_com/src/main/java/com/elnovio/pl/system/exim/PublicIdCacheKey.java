/*
 * Key that pairs an entity type with a public id for cache lookups. Two keys match when either
 * type is assignable to the other and the public ids are equal. The hash uses only the public id,
 * so keys for a subtype and its supertype land in the same bucket.
 */
package com.elnovio.pl.system.exim;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.util.ArgCheck;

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

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof PublicIdCacheKey) {
      PublicIdCacheKey otherKey = (PublicIdCacheKey) obj;
      return (TypeUtil.isNominallyOrStructurallyAssignable(_type, otherKey._type) ||
          TypeUtil.isNominallyOrStructurallyAssignable(otherKey._type, _type)) &&
          ObjectUtils.equals(_publicId, otherKey._publicId);
    } else {
      return super.equals(obj);
    }
  }

  @Override
  public int hashCode() {
    // A null public id hashes to 0, which matches equals, since ObjectUtils.equals treats two null
    // ids as equal.
    if (_publicId == null) {
      return 0;
    } else {
      return _publicId.hashCode();
    }
  }

}

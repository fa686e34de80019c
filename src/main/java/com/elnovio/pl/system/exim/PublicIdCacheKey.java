package com.elnovio.pl.system.exim;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.pl.util.ArgCheck;

import java.util.Objects;

import org.apache.commons.lang.ObjectUtils;

/**
 * An immutable wrapper class for an entity type and its corresponding bean's publicID
 * to be used as an in-memory cache key.
 */
public class PublicIdCacheKey {

  private final IEntityType _type;
  private final String _publicId;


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

  /**
   * Keys are equal when one type is assignable to the other and the public IDs match (null-safe).
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof PublicIdCacheKey) {
      PublicIdCacheKey otherKey = ((PublicIdCacheKey) obj);
      // Types match by assignability in either direction, so a subtype key equals a supertype key
      // with the same public ID.
      return (TypeUtil.isNominallyOrStructurallyAssignable(_type, otherKey._type) ||
              TypeUtil.isNominallyOrStructurallyAssignable(otherKey._type, _type)) &&
              ObjectUtils.equals(_publicId, otherKey._publicId);
    }
    // Any non-key object falls back to Object identity, which is always false here.
    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    // Only the public ID is hashed, because types that are equal by assignability could hash
    // differently. Keys with one ID share a bucket.
    return Objects.hashCode(_publicId);
  }
}

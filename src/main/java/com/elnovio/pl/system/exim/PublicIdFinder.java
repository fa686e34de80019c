package com.elnovio.pl.system.exim;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

public interface PublicIdFinder {
  /**
   * Find the associated bean for the given type and public ID.
   *
   * @param beanClass The bean type.
   * @param publicId  The public ID.
   * @return The bean with the given public ID. if nothing was found, a null will be returned.
   */
  default KeyableBean findByPublicId(IEntityType beanClass, String publicId) {
    // A null type returns null without calling the bulk lookup.
    if (beanClass == null) {
      return null;
    }
    // The publicId must be non-null, since Guava's immutable multimap rejects nulls. A bean that
    // is not found yields null from the table lookup.
    return findByPublicId(ImmutableSetMultimap.of(beanClass, publicId)).get(beanClass, publicId);
  }

  /**
   * Find the associated beans for the given types and public IDs.
   *
   * @param publicIdsByType A multimap of public IDs with their associated types.
   * @return A table mapping the found beans to their associated types and public IDs.
   */
  ImmutableTable<IEntityType, String, KeyableBean> findByPublicId(ImmutableSetMultimap<IEntityType, String> publicIdsByType);

  class PublicIdKey {
    private String _publicId;
    private Key _id;

    public PublicIdKey(String publicId, Key id) {
      _publicId = publicId;
      _id = id;
    }

    public String getPublicId() {
      return _publicId;
    }

    public Key getId() {
      return _id;
    }
  }
}

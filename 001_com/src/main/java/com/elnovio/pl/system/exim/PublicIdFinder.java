package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityType;

import java.util.List;

/**
 * This is an object to implement the logic for finding a bean
 * by public-id.  You might write an object for this, for example, if you
 * want to find a cached copy of the entity before hitting up the
 * database.
 */
public interface PublicIdFinder {

  /**
   * Holds a public id with its Key; both are set only by the constructor. ImportManager treats a
   * null findByPublicId result as not found.
   */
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

  /**
   * Finds a bean from the beanClass (which should inherit from KeyableBean) with
   * the specified publicId.
   */
  public KeyableBean findByPublicId(IEntityType beanClass,
                                    String publicId);

  /**
   * Finds the IDs of beans  from the beanClass (which should inherit from KeyableBean) with
   * a public ID in the publicId array.
   */
  public List findPublicIdKeys(IEntityType beanClass,
                               String[] publicId);
}

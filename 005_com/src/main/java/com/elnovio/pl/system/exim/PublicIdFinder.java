package com.elnovio.pl.system.exim;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.List;

/**
 * Used to Handle Public ID reference relationships on a database.
 */
public interface PublicIdFinder {

  /**
   * Finds the bean of the given type identified by a publicId.
   *
   * @param beanClass the expected bean class of the target bean
   * @param publicId the public id of the bean to lookup
   *
   * @return the target bean
   */
  KeyableBean findByPublicId(IEntityType beanClass, String publicId);
  /**
   * Returns public id and key pairs for the given public ids of one type.
   */
  List<PublicIdKey> findPublicIdKeys(IEntityType beanClass, String[] publicIds);

  /**
   * Pairs a public id with the database key of the bean it names.
   */
  public class PublicIdKey {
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

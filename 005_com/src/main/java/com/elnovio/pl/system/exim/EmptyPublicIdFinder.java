/*
 * A shared PublicIdFinder that resolves nothing: every public ID lookup returns null and every key
 * search returns an empty list, so ImportManager creates a new bean for each node.
 */
package com.elnovio.pl.system.exim;

import entity.KeyableBean;

import gw.entity.IEntityType;

import java.util.Collections;
import java.util.List;

/**
 * Implementation of PublicIdFinder that never finds anything.
 */
public class EmptyPublicIdFinder implements PublicIdFinder {
  private static EmptyPublicIdFinder _finder = new EmptyPublicIdFinder();

  public static PublicIdFinder getFinder() {
    return _finder;
  }

  /**
   * The private constructor makes the static instance from getFinder the only one.
   */
  private EmptyPublicIdFinder() {}

  @Override
  public KeyableBean findByPublicId(IEntityType beanClass, String publicId) {
    return null;
  }

  @Override
  public List<PublicIdKey> findPublicIdKeys(IEntityType beanClass, String[] publicIds) {
    // The shared immutable empty list rejects additions, so callers must copy it before changing
    // it.
    return Collections.EMPTY_LIST;
  }
}

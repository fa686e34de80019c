/*
 * Implements PublicIdFinder by passing each lookup straight to the core finder from
 * PLDependencies. The core finder is fetched on every call, and no caching or argument checks are
 * added.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.KeyableBean;

import gw.entity.IEntityType;

import java.util.List;

/**
 * Wraps the core finder's public id lookups.
 */
public class PublicIdFinderImpl implements PublicIdFinder {

  public KeyableBean findByPublicId(IEntityType beanClass, String publicId) {
    return PLDependencies.getCoreFinder().baseFindByPublicId(beanClass, publicId);
  }

  @Override
  public List<PublicIdKey> findPublicIdKeys(IEntityType beanClass, String[] publicIds) {
    return PLDependencies.getCoreFinder().baseFindPublicIdKeys(beanClass, publicIds);
  }
}

package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityType;

import java.util.List;

/**
 * Finds beans by public-id through the core finder.
 */
public class PublicIdFinderImpl implements PublicIdFinder {

  /**
   * Finds a bean from the beanClass (which should inherit from KeyableBean) with
   * the specified publicId.
   */
  public KeyableBean findByPublicId(IEntityType beanClass, String publicId) {
    // Queries the core finder on every call; nothing is cached here, so callers wanting reuse
    // cache results themselves.
    return PLDependencies.getCoreFinder().baseFindByPublicId(beanClass, publicId);
  }

  /**
   * Finds the IDs of beans  from the beanClass (which should inherit from KeyableBean) with
   * a public ID in the publicId array.
   */
  public List findPublicIdKeys(IEntityType beanClass, String[] publicId) {
    // Also uncached; one call covers the whole public id array.
    return PLDependencies.getCoreFinder().baseFindPublicIdKeys(beanClass, publicId);
  }
}

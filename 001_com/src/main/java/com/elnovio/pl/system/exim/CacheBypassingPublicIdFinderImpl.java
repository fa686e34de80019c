/*
 * Resolves public ids directly through the core finder, using its cache-bypassing single lookup
 * and its key lookup for many ids; it keeps no state of its own.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityType;

import java.util.List;

public class CacheBypassingPublicIdFinderImpl implements PublicIdFinder {

  public KeyableBean findByPublicId(IEntityType beanClass, String publicId) {
    return PLDependencies.getCoreFinder().baseFindByPublicIdByPassingCache(beanClass, publicId);
  }

  public List findPublicIdKeys(IEntityType beanClass, String[] publicIds) {
    return PLDependencies.getCoreFinder().baseFindPublicIdKeys(beanClass, publicIds);
  }
}

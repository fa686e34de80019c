/*
 * Caching import manager whose getOrCreateNewBeanFromPublicId is synchronized on the manager, so
 * concurrent calls to it run one at a time. The work itself is passed unchanged to the superclass.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.bundle.EntityBundleImpl;

import gw.entity.IEntityType;

public class ThreadSafeCachingImportManager extends CachingImportManager {

  public ThreadSafeCachingImportManager(EntityBundleImpl bundle, CachingBundlePublicIdFinder finder) {
    super(bundle, finder);
  }

  public synchronized KeyableBean getOrCreateNewBeanFromPublicId(IEntityType intrinsicType, String publicId) {
    return super.getOrCreateNewBeanFromPublicId(intrinsicType, publicId);
  }

}

package com.elnovio.pl.system.exim;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

/**
 * Public ID finder for use in multi-threaded environments. Access to the cache is synchronized.
 */
public class ThreadSafeCachingBundlePublicIdFinder extends CachingBundlePublicIdFinder {
  public ThreadSafeCachingBundlePublicIdFinder(Bundle bundle) {
    super(bundle);
  }

  /**
   * Both overrides lock on this finder, so an add and a lookup never run in the cache at the same
   * time.
   */
  @Override
  public synchronized void addBean(KeyableBean bean) {
    super.addBean(bean);
  }

  @Override
  public synchronized KeyableBean findByPublicId(IEntityType beanClass, String publicId) {
    return super.findByPublicId(beanClass, publicId);
  }
}

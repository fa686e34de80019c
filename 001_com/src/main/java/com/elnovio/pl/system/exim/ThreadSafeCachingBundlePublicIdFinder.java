/*
 * Caching bundle finder whose addBean and findByPublicId both synchronize on the finder instance,
 * so these calls never run at the same time. Each call is passed unchanged to the superclass.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityType;

public class ThreadSafeCachingBundlePublicIdFinder extends CachingBundlePublicIdFinder {

  public ThreadSafeCachingBundlePublicIdFinder(EntityBundle bundle) {
    super(bundle);
  }

  public synchronized void addBean(KeyableBean bean) {
    super.addBean(bean);
  }

  public synchronized KeyableBean findByPublicId(IEntityType beanClass, String publicId) {
    return super.findByPublicId(beanClass, publicId);
  }

}

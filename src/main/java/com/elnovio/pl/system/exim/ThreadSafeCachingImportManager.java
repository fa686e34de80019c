/*
 * Import manager whose get-or-create by public id is synchronized on the instance, so concurrent
 * callers take turns through that lookup. Methods it does not override keep the parent's behavior.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.bundle.EntityBundleImpl;

import entity.KeyableBean;

import gw.entity.IEntityType;

public class ThreadSafeCachingImportManager extends CachingImportManager {

  public ThreadSafeCachingImportManager(EntityBundleImpl bundle, CachingBundlePublicIdFinder publicIdFinder) {
    super(bundle, publicIdFinder);
  }

  public synchronized KeyableBean getOrCreateNewBeanFromPublicId(IEntityType intrinsicType, XMLImport.ImportNode data) {
    return super.getOrCreateNewBeanFromPublicId(intrinsicType, data);
  }

}

/*
 * Finder subclass that implements CoreFinder and registers one instance through init, the only way
 * to create it.
 */
package com.elnovio.pl.system.query;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.KeyableBean;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

public class CoreFinderImpl<T extends KeyableBean> extends Finder<T> implements CoreFinder<T> {
  private CoreFinderImpl() {}

  public static void init() {
    PLDependencies.setCoreFinder(new CoreFinderImpl());
  }

  /**
   * Runs the same public-ID query as baseFindByPublicId but bypasses the global bean cache, and
   * has no early return on a null publicId.
   */
  public T baseFindByPublicIdByPassingCache(IEntityType clazz, String publicId) {
    IQueryBeanResult<T> qp = baseGetPublicIdQueryProcessor(clazz, publicId);
    qp.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    return qp.getAtMostOneRow();
  }


  public T baseFindById(Key id, IEntityPropertyInfo column) {
    return super.baseFindById(id, column);
  }
}

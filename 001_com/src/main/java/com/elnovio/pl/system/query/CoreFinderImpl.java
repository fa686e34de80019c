/*
 * Supplies the CoreFinder that the rest of the system reaches through PLDependencies. The
 * constructor is private, so init is the way to create the instance and register it. Most lookups
 * are inherited from Finder.
 */
package com.elnovio.pl.system.query;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

public class CoreFinderImpl extends Finder implements CoreFinder {
  private CoreFinderImpl() {
  }

  public static void init() {
    PLDependencies.setCoreFinder(new CoreFinderImpl());
  }

  @Override
  public KeyableBean baseFindByPublicIdByPassingCache(IEntityType clazz, String publicId) {
    IQueryBeanResult qp = baseGetPublicIdQueryProcessor(clazz, publicId);
    // This runs the same public ID query as baseFindByPublicId but skips the global bean cache
    // before the single result is fetched.
    qp.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    KeyableBean keyableBean = (KeyableBean) qp.getOnlyResult();
    return keyableBean;
  }

  @Override
  public KeyableBean baseFindById(Key id, IEntityPropertyInfo column) {
    return super.baseFindById(id, column);
  }
}

/*
 * Import manager that registers each bean it creates with its caching bundle finder, so later
 * public-id lookups in the same import find beans created earlier.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.bundle.EntityBundleImpl;

import gw.entity.IEntityType;

import java.util.Map;

public class CachingImportManager extends ImportManager {
  Map _beanByPublicIdCache;
  public CachingImportManager (EntityBundleImpl bundle, CachingBundlePublicIdFinder finder)
  {
    super(bundle, finder, 100);
  }

  protected KeyableBean createNewBeanInstance(IEntityType type, String publicId)
  {
    KeyableBean bean = super.createNewBeanInstance(type, publicId);
    ((CachingBundlePublicIdFinder)_publicIdFinder).addBean(bean);
    return bean;
  }
}

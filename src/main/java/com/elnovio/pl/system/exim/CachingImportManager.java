/*
 * Import manager that pairs with a CachingBundlePublicIdFinder, adding each bean it creates to
 * that finder's map so later public-id lookups during the same import can find it.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.bundle.EntityBundleImpl;

import entity.KeyableBean;

import gw.entity.IEntityType;

import java.util.Map;

public class CachingImportManager extends ImportManager
{

  Map _beanByPublicIdCache;

  public CachingImportManager ( final EntityBundleImpl bundle, final CachingBundlePublicIdFinder finder )
  {
    super ( bundle, finder, 100 );
  }

  /**
   * Overridden to also register the new bean with the caching public id finder.
   */
  @Override
  protected KeyableBean createNewBeanInstance ( final IEntityType type, final XMLImport.ImportNode data )
  {
    // Registering under the bean's intrinsic type and public id lets findByPublicId return this
    // new bean for that exact pair.
    final KeyableBean bean = super.createNewBeanInstance ( type, data );
    ( (CachingBundlePublicIdFinder) _publicIdFinder ).addBean ( bean );
    return bean;
  }
}

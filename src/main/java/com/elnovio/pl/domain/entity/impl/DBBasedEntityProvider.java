/*
 * Supplies entities by reading them from the database through the core finder. init registers a
 * single lazily created shared instance as the entity provider in PLDependencies.
 */
package com.elnovio.pl.domain.entity.impl;

import com.elnovio.pl.domain.entity.EntityProvider;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;

public class DBBasedEntityProvider implements EntityProvider
{
  private static DBBasedEntityProvider _instance;

  public static void init()
  {
    PLDependencies.setEntityProvider( instance() );
  }

  protected static DBBasedEntityProvider instance()
  {
    if( _instance == null )
    {
      _instance = new DBBasedEntityProvider();
    }
    return _instance;
  }

  protected DBBasedEntityProvider()
  {
  }

  /**
   * Returns whatever the core finder finds for this public ID within the given entity type.
   */
  public KeyableBean getBean( IEntityType bean, String publicID )
  {
    return PLDependencies.getCoreFinder().baseFindByPublicId( bean, publicID );
  }

  public IQueryBeanResult getBeans( IEntityType bean )
  {
    return PLDependencies.getCoreFinder().baseGetAllInstances( bean );
  }
}

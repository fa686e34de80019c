/*
 * Supplies entity lookups through one shared instance: init registers that instance with
 * PLDependencies, and each lookup forwards to the core finder, either by entity type and public ID
 * or for every instance of a type.
 */
package com.elnovio.pl.domain.entity.impl;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.entity.EntityProvider;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;

public class DBBasedEntityProvider implements EntityProvider
{
  private static DBBasedEntityProvider _instance = null;

  public static void init()
  {
    PLDependencies.setEntityProvider(instance());
  }

  protected static DBBasedEntityProvider instance()
  {
    if(_instance == null)
      _instance = new DBBasedEntityProvider();
    return _instance;
  }

  protected DBBasedEntityProvider()
  {
  }

  public KeyableBean getBean(IEntityType type, String publicID)
  {
    return PLDependencies.getCoreFinder().baseFindByPublicId(type, publicID);
  }

  public IQueryBeanResult getBeans(IEntityType type)
  {
    return PLDependencies.getCoreFinder().baseGetAllInstances(type);
  }

}

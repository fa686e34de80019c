package com.elnovio.pl.system.purge.impl;

import com.elnovio.pl.system.batchprocessing.BatchProcessAction;
import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.entity.IEntityType;

/**
 * Action to clear a table of all beans.
 */
public class ClearTableAction implements BatchProcessAction
{
  private IEntityType _type;

  /**
   * Creates an instance that can clear a given type of beans.
   * @param type the entity type to clear the table of
   */
  public ClearTableAction(IEntityType type )
  {
    _type = type;
  }

  @Override
  public void act()
  {
    DatabaseDependencies.getDatabase().deleteAllBeans( new IEntityType[] { _type } );
  }

  @Override
  public String getDescription()
  {
    // Description text is the fixed prefix followed by the entity type, e.g. "delete all beans:"
    // plus the type.
    return "delete all beans:" + _type;
  }
}

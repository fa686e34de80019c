/*
 * Declares Gosu-published lookups of table data distributions. These are single lookups by table
 * name, or by table and entity name, plus arrays for several table groups, each ordered by name.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.gen.DatabaseDataDistStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface DatabaseDataDist extends DatabaseDataDistStubI {

  public TableDataDist[] getTableDataDistsOrderedByName();

  public TableDataDist[] getParentDataDistsOrderedByName();

  public TableDataDist getTableDataDistByName(String s);

  public TableDataDist getTableDataDistByNameAndEntity(String tableName, String entityName);

  public TableDataDist[] getUserTableDataDistsOrderedByName();

  public TableDataDist[] getAdminPlatformTableDataDistsOrderedByName();

  public TableDataDist[] getTypeListDataDistsOrderedByName();

  public TableDataDist[] getStagingTableDataDistsOrderedByName();
}

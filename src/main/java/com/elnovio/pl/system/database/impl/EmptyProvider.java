/*
 * Table alias provider whose alias is simply the table name it was built with; added columns are
 * ignored and every column alias is null.
 */
package com.elnovio.pl.system.database.impl;

import java.io.Serializable;

/**
 * A table alias provider which does nothing.
 *
 * @see TableAliasProvider
 */
public class EmptyProvider implements TableAliasProvider, Serializable
{
  private String _tableName;

  public EmptyProvider( String tableName )
  {
    _tableName = tableName;
  }

  public String getAlias()
  {
    return _tableName;
  }

  public void addDBColumn( DBColumnData column )
  {
  }

  public String getAliasForColumn( DBColumnData column )
  {
    return null;
  }
}

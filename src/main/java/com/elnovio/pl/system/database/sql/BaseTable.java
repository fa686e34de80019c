/*
 * Names one database table and its alias for use as a FROM relation.
 */
package com.elnovio.pl.system.database.sql;

public interface BaseTable extends TableReference
{
  public String getName();
  public String getAlias();
}

/*
 * Gets and sets the collation name that applies to a column expression.
 */
package com.elnovio.pl.system.database.sql;

public interface ColumnCollation
{
  public String getCollationName();
  public void setCollationName( String collationName );
}

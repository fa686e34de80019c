/*
 * Column-valued expression that exposes its column reference text and, through ColumnCollation, a
 * settable collation.
 */
package com.elnovio.pl.system.database.sql;

public interface FieldExpression extends ValueExpression, ColumnCollation
{
  public String getColumnReference();
}

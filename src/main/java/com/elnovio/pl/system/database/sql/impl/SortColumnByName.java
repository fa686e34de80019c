/*
 * Makes a table-and-column reference usable as a sort column. accept is overridden so visitors
 * reach their overload for this class, not the parent's.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.SortColumn;

/**
 * A SortColumn referenced by table and column name
 */
public class SortColumnByName extends ColumnReferenceByName implements SortColumn {
  public SortColumnByName(String tableName, String columnName) {
    super(tableName, columnName);
  }

  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }
}

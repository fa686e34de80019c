/*
 * Makes an alias reference usable as a sort column. accept is overridden so visitors reach their
 * overload for this class, not the parent's.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.SortColumn;

/**
 * A SortColumn referenced by alias
 */
public class SortColumnByAlias extends ColumnReferenceByAlias implements SortColumn {
  public SortColumnByAlias(String alias) {
    super(alias);
  }

  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }
}

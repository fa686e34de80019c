package com.elnovio.pl.system.database.query2.impl;

import com.elnovio.pl.system.database.TableObjectColumn;

/**
 * Platform-only view of a column reference: the query column it stands for.
 */
public interface ColumnRefInternal {

  public TableObjectColumn getQueryRef();
}

package com.elnovio.pl.system.database.query2.impl;

import com.elnovio.pl.system.database.TableObjectColumn;

import gw.api.database.ColumnRef;

/**
 * The column reference handed out by a query table for one of its columns or functions.
 */
public class ColumnRefImpl extends ColumnRef {

  public ColumnRefImpl(TableObjectColumn column) {
    super(column);
  }
}

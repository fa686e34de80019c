package com.elnovio.pl.system.entity;

/**
 * An edge of an {@link EntityGraphV3}: the table holding a foreign key and the table it refers
 * to.
 */
public class TableReference
{
  private final TableInfo _fromTable;
  private final TableInfo _toTable;

  TableReference( TableInfo fromTable, TableInfo toTable )
  {
    _fromTable = fromTable;
    _toTable = toTable;
  }
}

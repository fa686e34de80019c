/*
 * Holds one immutable finding: a typekey column of a table that references orphaned typecodes of a
 * typelist, with the number of such rows and a readable message. Equality and hashing use only
 * table, column and typelist, so two findings for the same column are equal whatever their count
 * or message.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.google.common.base.Preconditions;

/**
 * POJO holding textual description of possible problems
 * found during upgrade
 */
public class OrphanedTypeCodeProblem {

  private final String _reportItem;
  private final long _count;
  private final String _table;
  private final String _column;
  private final String _typelist;

  /**
   * Each string argument must be non-null, or checkNotNull throws NullPointerException, which also
   * keeps equals and hashCode from failing; count is not checked, so any long is accepted.
   */
  public OrphanedTypeCodeProblem(String reportItem, long count, String table, String column, String typelist) {
    Preconditions.checkNotNull(reportItem);
    Preconditions.checkNotNull(table);
    Preconditions.checkNotNull(column);
    Preconditions.checkNotNull(typelist);
    _reportItem = reportItem;
    _count = count;
    _table = table;
    _column = column;
    _typelist = typelist;
  }

  public String getReportItem() {
    return _reportItem;
  }

  public long getCount() {
    return _count;
  }

  public String getTable() {
    return _table;
  }

  public String getColumn() {
    return _column;
  }

  public String getTypelist() {
    return _typelist;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OrphanedTypeCodeProblem that = (OrphanedTypeCodeProblem) o;

    // reportItem and count are not compared, so findings that differ only in message or count are
    // equal.
    if (!_column.equals(that._column)) return false;
    if (!_table.equals(that._table)) return false;
    if (!_typelist.equals(that._typelist)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals: result = 31 * (31 * table.hashCode() +
    // column.hashCode()) + typelist.hashCode().
    int result = _table.hashCode();
    result = 31 * result + _column.hashCode();
    result = 31 * result + _typelist.hashCode();
    return result;
  }
}

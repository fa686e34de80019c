/*
 * Wraps a pre-upgrade column together with the table it is read from, so it can serve as the left
 * or right side of a query term and as a column reference. It writes SQL as alias.column through
 * the table's alias supplier, and takes its JDBC type and database representation from the column.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeQueryableTable;
import gw.datatype.GWJdbcType;

import java.util.List;

final class ColumnQueryableTerm implements IQueryableTermLHS, IQueryableTermRHS, IBeforeUpgradeColumnRefInternal {

  private final BeforeUpgradeColumnImpl _column;
  private final IQueryableTable _table;
  /**
   * Computed from getDisplayName, which reads _column, so _column must be assigned before it.
   */
  private final String _lowerCaseColumnName;

  ColumnQueryableTerm(BeforeUpgradeColumnImpl column, IQueryableTable table) {
    assert column != null;
    assert table != null;
    _column = column;
    _table = table;
    _lowerCaseColumnName = getDisplayName().toLowerCase();
  }

  @Override
  public String getDisplayName() {
    return _column.getName();
  }

  @Override
  public void appendSQLString(StringBuilder stringBuilder) {
    TableAliasSupplier tableAliasSupplier = (_table == null) ? TableAliasSuppliers.none() : _table.getTableAliasSupplier();
    tableAliasSupplier.appendTableAliasAndColumn(stringBuilder, _column.getName());
  }

  @Override
  public void appendSQLString(StringBuilder stringBuilder, List<ADTValuePair> list, boolean useBindVariables) {
    appendSQLString(stringBuilder);
  }

  @Override
  public GWJdbcType getJdbcType() {
    return _column.getTypeRepresentationInDatabase().getJdbcType();
  }

  @Override
  public IBeforeUpgradeQueryableTable getTable() {
    return _table;
  }

  @Override
  public IBeforeUpgradeColumn getColumn() {
    return _column;
  }

  @Override
  public String getColumnName() {
    return _column.getName();
  }

  @Override
  public BeforeUpgradePersistentTypeRepresentation getTypeRepresentationInDatabase() {
    return _column.getTypeRepresentationInDatabase();
  }

  /**
   * Two terms are equal when their column names match ignoring case and their tables' alias
   * suppliers are equal; the column objects themselves are not compared, so "Name" and "NAME"
   * under the same alias are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ColumnQueryableTerm that = (ColumnQueryableTerm) o;

    if (!_lowerCaseColumnName.equals(that._lowerCaseColumnName)) {
      return false;
    }

    TableAliasSupplier thisTableAlias = _table.getTableAliasSupplier();
    TableAliasSupplier thatTableAlias = that._table.getTableAliasSupplier();
    if (thisTableAlias != null ? !thisTableAlias.equals(thatTableAlias) : thatTableAlias != null) {
      return false;
    }

    return true;
  }

  /**
   * Uses the same lower-cased name and alias supplier as equals, keeping the two consistent.
   */
  @Override
  public int hashCode() {
    int result = _lowerCaseColumnName.hashCode();
    final TableAliasSupplier thisTableAliasSupplier = _table.getTableAliasSupplier();
    result = 31 * result + (thisTableAliasSupplier != null ? thisTableAliasSupplier.hashCode() : 0);
    return result;
  }
}

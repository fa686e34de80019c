package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.api.database.upgrade.before.BeforeUpgradeDerivedTableColumn;

import java.util.List;

/**
 * A select on a derived table: the inner query, selecting the given columns under their aliases,
 * stands in the FROM clause, e.g. SELECT * FROM (SELECT a.X col0 FROM T a WHERE ...) b.
 */
class BeforeUpgradeDerivedTable extends BeforeUpgradeSelectBuilder {

  private final BeforeUpgradeSelectBuilder _innerQuery;
  private final BeforeUpgradeDerivedTableColumn[] _columns;

  BeforeUpgradeDerivedTable(BeforeUpgradeSelectBuilder innerQuery, BeforeUpgradeDerivedTableColumn... columns) {
    super(innerQuery.getTable());
    _innerQuery = innerQuery;
    _columns = columns;
  }

  @Override
  protected void appendTable(StringBuilder stringBuilder, List<ADTValuePair> list) {
    StringBuilder selectColumns = new StringBuilder();
    boolean first = true;
    for (BeforeUpgradeDerivedTableColumn column : _columns) {
      if (first) {
        first = false;
      } else {
        selectColumns.append(", ");
      }
      IQueryableTermRHS term = convertColumnToQueryableTermRHS(_innerQuery, column.getColumnRef());
      term.appendSQLString(selectColumns, list, false);
      selectColumns.append(" ").append(column.getAlias());
    }
    stringBuilder.append("(");
    _innerQuery.appendSQLStringForSELECT(stringBuilder, list, selectColumns);
    stringBuilder.append(")");
  }
}

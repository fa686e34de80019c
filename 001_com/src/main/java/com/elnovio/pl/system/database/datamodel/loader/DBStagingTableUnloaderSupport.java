/*
 * Builds and runs one INSERT ... SELECT statement that copies rows from the table in _dbTable into
 * the staging table, using only physical columns whose source column is loadable.
 * buildSelectFromClause serves both the full statement and buildSelectClause, which returns just
 * the SELECT ... FROM part with an optional alias. _dbTable, _stagingTable and _allColumns are
 * inherited fields, and the database is looked up from DatabaseDependencies on each call.
 */
package com.elnovio.pl.system.database.datamodel.loader;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractStagingColumn;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Provides common support code for unloading a staging table
 */
public class DBStagingTableUnloaderSupport extends DBStagingTableLoaderSupportBase {
  public DBStagingTableUnloaderSupport(DBStagingTable stagingTable) {
    super(stagingTable);
  }

  /**
   * Passing null for minIdConstraint copies every row; a value n adds a WHERE on the table's id
   * column >= n. Returns what Database.update returns for the statement.
   */
  public int populateStagingTable(Integer minIdConstraint) {
    final List<AbstractStagingColumn> columns = getListOfLoadableColumns();
    return getDatabase().update(buildInsertSelectQuery(columns, minIdConstraint));
  }

  public String buildSelectClause(String tableAlias) {
    return buildSelectFromClause(tableAlias, getListOfLoadableColumns(), null).toString();
  }

  private String buildInsertSelectQuery(final List<AbstractStagingColumn> columns,
                                        Integer minIdConstraint) {
    final StringBuffer insertIntoClause = buildInsertIntoClause(columns);
    final StringBuffer selectFromClause = buildSelectFromClause(null, columns, minIdConstraint);
    // Capacity is sized to both clauses plus the one joining space, so the buffer need not grow.
    final StringBuffer sql = new StringBuffer(insertIntoClause.length() + selectFromClause.length() + 1);
    sql.append(insertIntoClause).append(" ").append(selectFromClause);
    return sql.toString();
  }

  private StringBuffer buildSelectFromClause(String tableAlias, List<AbstractStagingColumn> columns,
                                             Integer minIdConstraint) {
    final StringBuffer sb = new StringBuffer();
    sb.append("SELECT ");
    boolean multipleTargetCols = false;
    for (AbstractStagingColumn asc : columns) {
      // The flag puts a comma before every column except the first.
      if (multipleTargetCols) {
        sb.append(", ");
      } else {
        multipleTargetCols = true;
      }

      sb.append(asc.getInsertSelectStringForUnload(_dbTable.getName(), tableAlias));
    }
    sb.append(" FROM ").append(_dbTable.getName());
    if (!StringUtils.isEmpty(tableAlias)) {
      sb.append(" ").append(tableAlias);
    }

    if (null != minIdConstraint) {
      sb.append(" WHERE ");
      // With alias t and constraint 5 this yields " WHERE  t.<id column> >= 5"; without an alias
      // the id column is left unqualified.
      if (!StringUtils.isEmpty(tableAlias)) {
        sb.append(" ").append(tableAlias).append(".");
      }
      sb.append(_dbTable.getIdColumn()).append(" >= ").append(minIdConstraint);
    }
    return sb;
  }

  private StringBuffer buildInsertIntoClause(List<AbstractStagingColumn> columns) {
    final StringBuffer sb = new StringBuffer();
    sb.append("INSERT INTO ").append(_stagingTable.getName()).append("(");
    // Names come in the same order as the SELECT list built from the same list, which keeps each
    // value in its column; e.g. columns a, b give "INSERT INTO <staging>(a, b)".
    for (int ctr = 0; ctr < columns.size(); ctr++) {
      if (ctr > 0) {
        sb.append(", ");
      }
      final AbstractStagingColumn asc = columns.get(ctr);
      sb.append(asc.getName());
    }
    sb.append(")");
    return sb;
  }

  private List<AbstractStagingColumn> getListOfLoadableColumns() {
    final List<AbstractStagingColumn> columns = new ArrayList<AbstractStagingColumn>();
    for (AbstractStagingColumn asc : _allColumns) {
      if (asc.isPhysicalColumn()) {
        final SourceColumn sourceColumn = asc.getSourceColumn();
        if (sourceColumn != null && sourceColumn.isLoadable()) {
          columns.add(asc);
        }
      }
    }
    return columns;
  }

  private Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }
}

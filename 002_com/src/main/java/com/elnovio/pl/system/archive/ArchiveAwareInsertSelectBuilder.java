/*
 * Builds an INSERT ... SELECT statement that copies rows from a source table into a target table.
 * Callers register columns one at a time. Each registration becomes a ColumnValue that pairs a
 * target column with its source: a mapped source column, a literal object value or a subquery.
 * constructSql walks that one list twice, once for the target column names and once for the source
 * expressions, so the two lists line up by position. The inner QueryBuilder supplies the FROM and
 * WHERE clauses, and where() exposes it so callers can restrict which rows are copied.
 */
package com.elnovio.pl.system.archive;

import com.elnovio.pl.system.database.EntityTypeTable;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.util.ArrayList;
import java.util.List;

public class ArchiveAwareInsertSelectBuilder extends AbstractSqlBuilder {

  /**
   * The inner select that writes the FROM and WHERE parts; mapped source columns are also added to
   * its select list.
   */
  private final QueryBuilder _select;

  private QueryTable _targetTable;
  /**
   * Insertion order fixes both the INSERT column list and the SELECT list, so entry i in one
   * always matches entry i in the other; duplicates are not filtered.
   */
  private List<ColumnValue> _columnValues = new ArrayList<ColumnValue>();
  private QueryTable _sourceTable;

  public ArchiveAwareInsertSelectBuilder(EntityTypeTable target, IEntityType source) {
    this();
    _targetTable = new QueryTable(target, "");
    // The source table is taken from _select, the same builder that later writes the FROM clause.
    _sourceTable = _select.fetchTable(source);
  }

  public ArchiveAwareInsertSelectBuilder(IEntityType target, EntityTypeTable source) {
    this();
    _targetTable = new QueryTable(TableMetadata.getTableMetadata(target), "");
    _sourceTable = _select.fetchTable(source);
  }

  public ArchiveAwareInsertSelectBuilder(IEntityType target, IEntityType source) {
    this();
    _targetTable = new QueryTable(TableMetadata.getTableMetadata(target), "");
    _sourceTable = _select.fetchTable(source);
  }

  /**
   * Each public constructor calls this first through this(), so _select already exists when
   * fetchTable is called on it.
   */
  private ArchiveAwareInsertSelectBuilder() {
    _select = new QueryBuilder();
  }

  @Override
  protected String constructSql(List<ADTValuePair> adtValuePairs) {
    SqlStringBuilder builder = new SqlStringBuilder();
    builder.append("INSERT");
    builder.append(" INTO ");
    appendTargetTableName(builder).append(" (");
    appendTargetColumns(builder).append(") ");
    builder.append("SELECT ");
    appendSourceColumns(builder, adtValuePairs);
    _select.appendFromClause(builder);
    new WhereClause<>(_select.where()).appendSqlTo(builder, adtValuePairs);
    return builder.toString();
  }

  private void appendSourceColumns(SqlStringBuilder builder, List<ADTValuePair> adtValuePairs) {

    // The first column gets no leading comma, so three columns come out as "x, y, z".
    boolean needJoin = false;
    for (ColumnValue column : _columnValues) {
      if (needJoin) {
        builder.append(", ");
      } else {
        needJoin  = true;
      }
      column.appendSqlTo(builder, adtValuePairs);
    }
  }

  public void addColumnObject(IEntityPropertyInfo prop, Object value) {
    addColumnObject(getTable(prop), value);
  }

  public void addColumnObject(DBColumnMetadata prop, Object value) {
    // Only the target side is a column; the SELECT side is the given value itself.
    _columnValues.add(new ObjectValue(_targetTable.fetchColumn(prop), value));
  }

  public void addColumnMapping(IEntityPropertyInfo toColumn, IEntityPropertyInfo fromColumn) {
    addColumnMapping(getTable(toColumn), getTable(fromColumn));
  }

  /**
   * Despite its name, this returns the column metadata for the property, not a table.
   */
  private DBColumnMetadata getTable(IEntityPropertyInfo toColumn) {
    return TableMetadata.getColumnMetadata(toColumn);
  }

  public void addColumnMapping(DBColumnMetadata toColumn,DBColumnMetadata fromColumn) {
    QueryTableColumn t = _targetTable.fetchColumn(toColumn);
    // The source column is added through _select's select list, whereas addColumnMappings resolves
    // it through _sourceTable.
    QueryTableColumn f = _select.select().addColumn(fromColumn);
    addColumnMapping(t, f);
  }

  private void addColumnMapping(QueryTableColumn target, QueryTableColumn source) {
    _columnValues.add(new MapColumnValue(target, source));
  }

  public void addColumnMapping(IEntityPropertyInfo prop, QueryBuilder query) {
    addColumnMapping(getTable(prop), query);
  }

  public void addColumnMapping(DBColumnMetadata toColumn, QueryBuilder query) {
    _columnValues.add(new SubQuery(_targetTable.fetchColumn(toColumn), query));
  }

  public void addColumnMapping(IEntityPropertyInfo prop) {
    addColumnMapping(getTable(prop));
  }

  /**
   * Uses the same column metadata on both sides, copying a column into the matching column of the
   * target.
   */
  public void addColumnMapping(DBColumnMetadata columnMetadata) {
    addColumnMapping(columnMetadata, columnMetadata);
  }

  public void addColumnMappings(DynamicEntityPropertyInfoReference<?>... dynamicColumns) {
    for (DynamicEntityPropertyInfoReference<?> column : dynamicColumns) {
      // Each dynamic reference is resolved separately against each table, so one property maps to
      // that table's own column.
      addColumnMapping(_targetTable.fetchColumn(column), _sourceTable.fetchColumn(column));
    }
  }

  /**
   * Restrictions added here end up in the WHERE clause of the generated statement.
   */
  public QueryWhere where() {
    return _select.where();
  }

  public QueryTableColumn getSourceColumn(DBColumnMetadata columnMetadata) {
    return _select.fetchColumn(columnMetadata);
  }

  private SqlStringBuilder appendTargetColumns(SqlStringBuilder builder) {

    boolean needJoin = false;
    for (ColumnValue column : _columnValues) {
      if (needJoin) {
        builder.append(", ");
      } else {
        needJoin  = true;
      }
      builder.append(column.getTargetColumn());
    }
    return builder;
  }

  private SqlStringBuilder appendTargetTableName(SqlStringBuilder builder) {
    return builder.append(_targetTable.getTableName());
  }

  /**
   * The link table is the target and its source table's type is the source; copyFrom swaps the
   * two.
   */
  public static ArchiveAwareInsertSelectBuilder copyTo(EntityTypeTable linkTable) {
    return new ArchiveAwareInsertSelectBuilder(linkTable, linkTable.getSourceTable().getType());
  }

  public static ArchiveAwareInsertSelectBuilder copyFrom(EntityTypeTable linkTable) {
    return new ArchiveAwareInsertSelectBuilder(linkTable.getSourceTable().getType(), linkTable);
  }

  public QueryTableColumn fetchColumn(IEntityPropertyInfo column) {
    return _select.fetchColumn(column);
  }
}

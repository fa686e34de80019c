/*
 * Builds an INSERT INTO target (columns) SELECT ... FROM ... WHERE statement from an ordered list
 * of column values, each pairing one target column with the expression that fills it. The target
 * table is held directly. Source tables, selected columns and row filters live in an inner
 * QueryBuilder, which also writes the FROM clause. Callers add values through the addColumn*
 * methods and may restrict rows through where() before constructSql runs. The target column list
 * and the select list are both written from the same list in the same order, so the two line up by
 * position.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.commons.metadata.types.DynPropertyInfo;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.EntityTypeTable;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an INSERT INTO .. SELECT FROM .. SQL statement with given source types and target type.
 */
public class InsertSelectBuilder extends AbstractSqlBuilder {

  /**
   * Created with an empty alias; only its table name is written after INTO.
   */
  private       QueryTable                _targetTable;
  /**
   * Order matters: entry i supplies both the i-th target column name and the i-th select-list
   * expression.
   */
  private       List<ColumnValue>         _columnValues;
  private final QueryBuilder              _select;             // driving query for the source table
  /**
   * Registered in _select at construction; addColumnMappings resolves dynamic columns against it.
   */
  private       QueryTable                _sourceTable;
  /**
   * When true, constructSql writes a database-specific hint right after INSERT.
   */
  private       boolean                   _appendHint;

  public InsertSelectBuilder(EntityTypeTable target, IEntityType source) {
    this(target, source, false);
  }

  public InsertSelectBuilder(EntityTypeTable target, IEntityType source, boolean withQueryHint) {
    // Chains to the private constructor first so _select exists before fetchTable registers the
    // source table in it.
    this(withQueryHint);
    _targetTable = new QueryTable(target, "");
    // Adds the source table to the inner query's FROM list under a generated alias.
    _sourceTable = _select.fetchTable(source);
  }

  public InsertSelectBuilder(IEntityType target, EntityTypeTable source) {
    this(false);
    _targetTable = new QueryTable(TableMetadata.getTableMetadata(target), "");
    _sourceTable = _select.fetchTable(source);
  }

  public InsertSelectBuilder(IEntityType target, IEntityType source) {
    this(false);
    _targetTable = new QueryTable(TableMetadata.getTableMetadata(target), "");
    _sourceTable = _select.fetchTable(source);
  }

  /**
   * Every public constructor chains here, so the list and the inner query are never null.
   */
  private InsertSelectBuilder(boolean withQueryHint) {
    _columnValues = new ArrayList<>();
    _select = new QueryBuilder();
    _appendHint = withQueryHint;
  }

  @Override
  protected String constructSql(List<ADTValuePair> adtValuePairs) {
    final SqlStringBuilder sqlStringBuilder = new SqlStringBuilder();
    sqlStringBuilder.append("INSERT");
    if (_appendHint) {
      // The hint sits between "INSERT" and " INTO" with no added spacing, so the hint text must
      // carry its own.
      sqlStringBuilder.append(DatabaseDependencies.getDatabase().getDBSupport().getAppendHintForInsert());
    }
    sqlStringBuilder.append(" INTO ");
    appendTargetTableName(sqlStringBuilder).append(" (");
    appendTargetColumns(sqlStringBuilder).append(") ");
    sqlStringBuilder.append("SELECT ");
    // The same value list is passed to the select list and then the WHERE clause, so any collected
    // values follow the order their SQL appears in.
    appendSourceColumns(sqlStringBuilder, adtValuePairs);
    // FROM lists every table the inner query has registered: the source table plus any pulled in
    // by mappings or where conditions.
    this._select.appendFromClause(sqlStringBuilder);
    // The inner query's own WhereClause is private, so a new one is wrapped around the same
    // QueryWhere.
    new WhereClause<QueryWhere>(this._select.where()).appendSqlTo(sqlStringBuilder, adtValuePairs);
    return sqlStringBuilder.toString();
  }

  private void appendSourceColumns(SqlStringBuilder sqlStringBuilder, List<ADTValuePair> adtValuePairs) {
    boolean needJoin = false;
    for (ColumnValue column : this._columnValues) {
      if (needJoin) {
        sqlStringBuilder.append(", ");
      } else {
        needJoin = true;
      }
      column.appendSqlTo(sqlStringBuilder, adtValuePairs);
    }
  }

  /**
   * The target column's value comes from the given function expression rather than from a source
   * column.
   */
  public void addColumnFunction(IEntityPropertyInfo prop, String function) {
    addColumnFunction(getTable(prop), function);
  }

  public void addColumnFunction(DBColumnMetadata prop, String function) {
    final QueryTableColumn column = this._targetTable.fetchColumn(prop);
    _columnValues.add(new ExpressionValue(column, function));
  }

  public void addColumnObject(IEntityPropertyInfo prop, Object value) {
    addColumnObject(getTable(prop), value);
  }

  /**
   * The target column receives the given fixed value instead of a selected column.
   */
  public void addColumnObject(DBColumnMetadata prop, Object value) {
    final QueryTableColumn column = this._targetTable.fetchColumn(prop);
    _columnValues.add(new ObjectValue(column, value));
  }

  public void addColumnMapping(IEntityPropertyInfo toColumn, IEntityPropertyInfo fromColumn) {
    addColumnMapping(getTable(toColumn), getTable(fromColumn));
  }

  /**
   * Despite its name, this returns the property's column metadata, not a table.
   */
  private DBColumnMetadata getTable(IEntityPropertyInfo toColumn) {
    return TableMetadata.getColumnMetadata(toColumn);
  }

  public void addColumnMapping(DBColumnMetadata toColumn, DBColumnMetadata fromColumn) {
    final QueryTableColumn target = this._targetTable.fetchColumn(toColumn);
    // The source side is added to the inner query's select list.
    final QueryTableColumn source = this._select.select().addColumn(fromColumn);
    addColumnMapping(target, source);
  }

  private void addColumnMapping(QueryTableColumn target, QueryTableColumn source) {
    _columnValues.add(new MapColumnValue(target, source));
  }

  /**
   * For a source column already resolved, for example through getSourceColumn or fetchColumn.
   */
  public void addColumnMapping(DBColumnMetadata toColumn, QueryTableColumn fromColumn) {
    final QueryTableColumn target = this._targetTable.fetchColumn(toColumn);
    addColumnMapping(target, fromColumn);
  }

  public void addColumnMapping(IEntityPropertyInfo prop, QueryBuilder query) {
    addColumnMapping(getTable(prop), query);
  }

  public void addColumnMapping(DBColumnMetadata toColumn, QueryBuilder query) {
    // The target column is filled by the given query, used as a subquery.
    _columnValues.add(new SubQuery(_targetTable.fetchColumn(toColumn), query));
  }

  public void addColumnMapping(IEntityPropertyInfo prop) {
    addColumnMapping(getTable(prop));
  }

  /**
   * Maps a column onto itself: the same metadata resolves both the target column and the selected
   * source column.
   */
  public void addColumnMapping(DBColumnMetadata columnMetadata) {
    addColumnMapping(columnMetadata, columnMetadata);
  }

  public void addColumnMappings(DynPropertyInfo... dynamicColumns) {
    for (DynPropertyInfo column : dynamicColumns) {
      // Each dynamic column is resolved on both the target table and the source table.
      addColumnMapping(this._targetTable.fetchColumn(column), this._sourceTable.fetchColumn(column));
    }
  }

  public void addAllColumnMappings() {
    // Adds one self-mapping for every column in the target table's metadata.
    for (DBColumnMetadata column : this._targetTable.getMetadata().getColumns()) {
      addColumnMapping(column);
    }
  }

  /**
   * Conditions added here go into the inner query and appear in the generated WHERE clause.
   */
  public QueryWhere where() {
    return this._select.where();
  }

  public QueryTableColumn getSourceColumn(DBColumnMetadata columnMetadata) {
    // Registers the column's table in the inner query if it is not already there, so it joins the
    // FROM list.
    return this._select.fetchColumn(columnMetadata);
  }

  /**
   * Returns the builder so constructSql can chain the closing ") ".
   */
  private SqlStringBuilder appendTargetColumns(SqlStringBuilder sql) {
    boolean needJoin = false;
    for (ColumnValue column : this._columnValues) {
      if (needJoin) {
        sql.append(", ");
      } else {
        needJoin = true;
      }
      sql.append(column.getTargetColumn());
    }
    return sql;
  }

  private SqlStringBuilder appendTargetTableName(SqlStringBuilder sqlStringBuilder) {
    return sqlStringBuilder.append(this._targetTable.getTableName());
  }

  public static InsertSelectBuilder copyTo(EntityTypeTable linkTable) {
    // Copies from the link table's source entity type into the link table; copyFrom reverses the
    // direction.
    return new InsertSelectBuilder(linkTable, linkTable.getSourceTable().getType());
  }

  public static InsertSelectBuilder copyFrom(EntityTypeTable linkTable) {
    return new InsertSelectBuilder(linkTable.getSourceTable().getType(), linkTable);
  }

  /**
   * Can only switch the hint on; the three-argument constructor is the other way to set it.
   */
  public void setAppendHint() {
    _appendHint = true;
  }

  public QueryTableColumn fetchColumn(IEntityPropertyInfo column) {
    return _select.fetchColumn(column);
  }
}

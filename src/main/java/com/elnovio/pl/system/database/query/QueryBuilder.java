/*
 * Composes a SELECT ... FROM ... WHERE statement from a set of aliased tables, a select list and a
 * where clause, and can run it. Tables are registered once per metadata through fetchTable or
 * fetchColumn, and each gets an alias made of a prefix plus a count. The select and where parts
 * are both given this builder. execute works out the JDBC type of each selected column, then
 * creates an inner handler that generates the SQL while collecting bind values. That handler binds
 * the values in order, and GenericRowHandler reads the rows.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.EntityTypeTable;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.database.SimpleParameterDebugWrapper;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedSelectStatementHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.datatype.GWJdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A SQL query builder.
 */

public class QueryBuilder implements QueryTableNameSpace, QueryCompareExpression {

  /**
   * Default row fetch size passed to the statement handler.
   */
  private static final int DEFAULT_FETCH_SIZE = 10;

  /**
   * Keyed by alias in a HashMap, so FROM order follows hash iteration, not registration order.
   */
  private final Map<String, QueryTable>               _tables;
  private final WhereClause<QueryWhere> _where;
  private final QuerySelect                           _select;
  /**
   * Prefix for generated table aliases.
   */
  private final String                                _alias;
  private final int _fetchSize;

  public QueryBuilder() {
    this("t");
  }

  public QueryBuilder(String alias) {
    this(alias, DEFAULT_FETCH_SIZE);
  }

  public QueryBuilder(String alias, int fetchSize) {
    this._tables = new HashMap<>();
    this._where = new WhereClause<>(new QueryWhere(this));
    this._select = new QuerySelect(this);
    this._alias = alias;
    _fetchSize = fetchSize;
  }

  public QueryBuilder(IEntityType type) {
    this();
    fetchTable(type);
  }

  /**
   * Package-visible overload used by InsertSelectBuilder to register its source type.
   */
  QueryTable fetchTable(IEntityType type) {
    return fetchTable(TableMetadata.getTableMetadata(type));
  }

  public QueryBuilder(EntityTypeTable table) {
    this();
    fetchTable(table);
  }

  public QueryWhere where() {
    return this._where.where();
  }

  public QuerySelect select() {
    return this._select;
  }

  public QueryTableColumn lookupColumn(IEntityPropertyInfo propertyInfo) {
    final DBColumnMetadata columnMetadata = DBColumnMetadata.getColumn(propertyInfo);
    // Unlike fetchColumn, this never registers a table; for an unregistered table the lookup gives
    // null and the next call throws NullPointerException.
    final QueryTable table = lookupTableByMetadata(columnMetadata.getTable());
    return table.lookupColumn(propertyInfo);
  }

  public QueryTable fetchTable(TableMetadata table) {
    return fetchTable(new EntityTypeTable(table));
  }

  public QueryTable fetchTable(EntityTypeTable table) {
    // Matches on the source table metadata, so repeat calls for the same table return the same
    // QueryTable and alias.
    QueryTable queryTable = lookupTableByMetadata(table.getSourceTable());
    if (queryTable == null) {
      // With prefix "t" and no tables yet, the alias is "t0"; the next new table gets "t1".
      queryTable = new QueryTable(table, nextAlias());
      _tables.put(queryTable.getAlias(), queryTable);
    }
    return queryTable;
  }

  public QueryTableColumn fetchColumn(IEntityPropertyInfo column) {
    final DBColumnMetadata columnMetadata = TableMetadata.getColumnMetadata(column);
    return fetchColumn(columnMetadata);
  }

  public QueryTableColumn fetchColumn(DBColumnMetadata columnMetadata) {
    final QueryTable table = fetchTable(columnMetadata.getTable());
    return table.fetchColumn(columnMetadata);
  }

  /**
   * Linear scan using equals; returns null when no registered table matches.
   */
  QueryTable lookupTableByMetadata(TableMetadata table) {
    for (QueryTable candidate : this._tables.values()) {
      if (candidate.getMetadata().equals(table)) {
        return candidate;
      }
    }
    return null;
  }

  String getSqlString(List<ADTValuePair> adtValuePairs) {
    return appendSqlTo(new SqlStringBuilder(), adtValuePairs).toString();
  }

  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
    // Append order (select, from, where) is also the order values are collected in, which later
    // sets bind positions.
    appendSelect(buffer, adtValuePairs);
    appendFromClause(buffer);
    this._where.appendSqlTo(buffer, adtValuePairs);
    return buffer;
  }

  private String nextAlias() {
    // Tables are never removed, so size-based aliases stay unique.
    return this._alias + this._tables.size();
  }

  private SqlStringBuilder appendSelect(SqlStringBuilder sqlStringBuilder, List<ADTValuePair> adtValuePairs) {
    sqlStringBuilder.append("SELECT ");
    this._select.appendSqlTo(sqlStringBuilder, adtValuePairs);
    return sqlStringBuilder;
  }

  SqlStringBuilder appendFromClause(SqlStringBuilder sqlStringBuilder) {
    // appendTables adds the space before the first table, giving for example " FROM A t0, B t1".
    sqlStringBuilder.append(" FROM");
    appendTables(sqlStringBuilder);
    return sqlStringBuilder;
  }

  private SqlStringBuilder appendTables(SqlStringBuilder sqlStringBuilder) {
    boolean needsJoin = false;
    for (Map.Entry<String, QueryTable> entry : _tables.entrySet()) {
      if (needsJoin) {
        sqlStringBuilder.append(", ");
      } else {
        sqlStringBuilder.append(" ");
        needsJoin = true;
      }
      final String tableName = entry.getValue().getTableName();
      sqlStringBuilder.append(tableName);
      sqlStringBuilder.append(" ").append(entry.getKey());
      sqlStringBuilder.append(getQueryHintForFROM(tableName));
    }
    return sqlStringBuilder;
  }

  /**
   * Hook for subclasses to add a per-table hint; by default nothing is added.
   */
  protected String getQueryHintForFROM(String tableName) {
    return "";
  }

  public final List<Object[]> execute() {
    ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
    List<QueryTableColumn> tableColumns = _select.getColumns();
    GWJdbcType[] types = new GWJdbcType[tableColumns.size()];
    int index = 0;
    for (QueryTableColumn tableColumn : tableColumns) {
      // One JDBC type per selected column, in select-list order, so the row handler reads column i
      // with types[i].
      types[index++] = tableColumn.getMetadata().getDataType().asPersistentDataType().getJdbcType();
    }
    ResultSetHandler<Object[]> rsHandler = new GenericRowHandler(types);
    connection.executeQuery(new PreparedSelectStatementHandlerImpl(), rsHandler);
    return rsHandler.getResults();
  }

  private final class PreparedSelectStatementHandlerImpl extends AbstractPreparedSelectStatementHandler {

    private final List<ADTValuePair> _adtValuePairs;

    protected PreparedSelectStatementHandlerImpl() {

      // Starts with empty SQL text, which is replaced once the statement is generated just below.
      super("", QueryBuilder.this._fetchSize);
      final List<ADTValuePair> adtValuePairs = new ArrayList<>();
      final String sql = QueryBuilder.this.getSqlString(adtValuePairs);
      setSqlStatementText(sql);
      // The values collected while generating the SQL become a fixed bind list.
      _adtValuePairs = Collections.unmodifiableList(adtValuePairs);
    }

    public PreparedStatement prepare(Connection conn) {
      PreparedStatement stmt = null;
      try {
        stmt = conn.prepareStatement(getSqlStatementText());
        int paramIndex = 1;
        // Positions start at 1 and follow collection order, matching the placeholders in the
        // generated text.
        for (ADTValuePair adtValuePair : _adtValuePairs) {
          setValue(stmt, paramIndex, adtValuePair.getGWJdbcType(), adtValuePair.getGWJdbcValue());
          paramIndex++;
        }
      } catch (SQLException sqle) {
        // A statement that was created but failed to bind is closed, ignoring close errors, before
        // the DBException is thrown.
        if (stmt != null) {
          try {
            stmt.close();
          } catch (Throwable t) {
          }
        }
        throw new DBException("Error preparing statement " + getSqlStatementText(), sqle);
      }
      return stmt;
    }

    /**
     * Returns the bind values alone, without their JDBC types, for debug output.
     */
    public List getValuesForDebugging() {
      final List<ADTValuePair> adtValuePairs = _adtValuePairs;
      final ArrayList values = new ArrayList<>(adtValuePairs.size());
      for (ADTValuePair adtValuePair : adtValuePairs) {
        values.add(adtValuePair.getGWJdbcValue());
      }
      return values;
    }

    public SQLDebugWrapper getSQLDebugWrapper() {
      return new SQLDebugWrapper(getSqlStatementText(), new SimpleParameterDebugWrapper(getValuesForDebugging()));
    }

    public List<?> getSqlParameterValues() {
      return _adtValuePairs;
    }
  }
}

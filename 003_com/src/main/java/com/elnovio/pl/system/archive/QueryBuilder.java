/*
 * Assembles a SELECT statement over one or more tables and runs it on the active connection.
 * Tables are registered through fetchTable or fetchColumn, and each gets an alias built from the
 * base alias plus the number of tables already held. The select list and the where clause are both
 * handed this builder. appendSqlTo writes SELECT, FROM and WHERE in that order while gathering
 * bind values into one list. execute turns that SQL and list into a prepared statement and returns
 * its rows as object arrays, typed by the select columns.
 */
package com.elnovio.pl.system.archive;

import com.elnovio.pl.system.database.EntityTypeTable;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.GenericRowHandler;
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

import org.jetbrains.annotations.NotNull;

/**
 * Constructs a SQL SELECT statement string and allows assorted set up operations on its subclauses.
 *
 */
public class
  QueryBuilder
  implements QueryTableNameSpace, QueryCompareExpression
{

  /**
   * Rows fetched per round trip when no size is given; passed on to the statement handler built in
   * execute.
   */
  private static final int DEFAULT_FETCH_SIZE = 10;

  /*-------------------------------------------------------------------
   |  Member fields
   *-----------------------------------------------------------------*/

  private final Map<String,QueryTable> _tables = new HashMap<String,QueryTable>();
  /**
   * The where clause and select list are each handed this builder as their table name space.
   */
  private final WhereClause<QueryWhere> _where = new WhereClause<QueryWhere>(new QueryWhere(this));
  private final QuerySelect _select = new QuerySelect(this);
  /**
   * Prefix for generated table aliases; see nextAlias.
   */
  private final String _alias;

  /**
   * Fetch size handed to the prepared statement handler built by execute.
   */
  private final int _fetchSize;

  /*-------------------------------------------------------------------
   |  Constructors
   *-----------------------------------------------------------------*/

  public QueryBuilder()
  {
    // Default alias prefix t, so tables become t0, t1 and so on.
    this("t" );
  }

  public QueryBuilder(String alias)
  {
    this(alias, DEFAULT_FETCH_SIZE);
  }

  public QueryBuilder(String alias, int fetchSize)
  {
    _alias = alias;
    _fetchSize = fetchSize;
  }

  /**
   * Registers the entity's table right away, so with the default prefix it gets alias t0.
   */
  public QueryBuilder(IEntityType type)
  {
    this();
    fetchTable(type);
  }

  /**
   * Resolves the entity's table metadata, then reuses or adds the matching query table.
   */
  QueryTable fetchTable(IEntityType type)
  {
    return fetchTable(TableMetadata.getTableMetadata(type));
  }

  public QueryBuilder(EntityTypeTable table)
  {
    this();
    fetchTable(table);
  }

  /*-------------------------------------------------------------------
   |  Public methods
   *-----------------------------------------------------------------*/

  public QueryWhere where()
  {
    return _where.where();
  }

  public QuerySelect select()
  {
    return _select;
  }

  @Override
  public QueryTableColumn lookupColumn( IEntityPropertyInfo propertyInfo )
  {
    DBColumnMetadata dbColumnMetadata = DBColumnMetadata.getColumn( propertyInfo );
    // Only looks up: the column's table must already be in this query, since lookupTableByMetadata
    // returns null for an unknown table; fetchColumn adds the table instead.
    return lookupTableByMetadata(dbColumnMetadata.getTable()).lookupColumn(propertyInfo);
  }

  /*-------------------------------------------------------------------
   |  Implementation of QueryTableNameSpace interface
   *-----------------------------------------------------------------*/

  @Override
  public QueryTable fetchTable(TableMetadata table)
  {
    // Wraps the metadata in an EntityTypeTable so both overloads share one lookup-or-add path.
    return fetchTable(new EntityTypeTable(table));
  }

  /**
   * @param table The table to look up or add to this query.
   * @return The query table for the given table, created with a new alias if not yet present.
   */
  @Override
  public QueryTable fetchTable( EntityTypeTable table)
  {
    // The lookup compares source table metadata, so fetching the same table twice yields the same
    // alias rather than a second copy of the table.
    QueryTable queryTable = lookupTableByMetadata(table.getSourceTable());
    if (queryTable == null)
    {
      // The alias must be taken before the put, because it uses the current map size; with prefix
      // t and two tables already held, the new one gets t2.
      queryTable = new QueryTable(table, nextAlias());
      _tables.put(queryTable.getAlias(), queryTable);
    }
    return queryTable;
  }


  @Override
  public QueryTableColumn fetchColumn(IEntityPropertyInfo column)
  {
    DBColumnMetadata columnMetadata = TableMetadata.getColumnMetadata(column);
    return fetchColumn(columnMetadata);
  }

  @Override
  public QueryTableColumn fetchColumn(DBColumnMetadata columnMetadata)
  {
    // Adds the owning table if it is absent, then lets that table supply the column.
    return fetchTable(columnMetadata.getTable()).fetchColumn(columnMetadata);
  }

  QueryTable lookupTableByMetadata(TableMetadata table)
  {
    // Linear scan over the registered tables; returns null when none matches.
    for (QueryTable candidate : _tables.values())
    {
      if (candidate.getMetadata().equals(table))
      {
        return candidate;
      }
    }
    return null;
  }

  /*-------------------------------------------------------------------
   |  SQL generation
   *-----------------------------------------------------------------*/

  /**
   * Returns the appropriate SQL string for this query.
   */
  String getSqlString(List<ADTValuePair> adtValuePairs)
  {
    // The list is filled with bind values as the SQL is written, in placeholder order.
    return appendSqlTo(new SqlStringBuilder(), adtValuePairs).toString();
  }

  @Override
  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs)
  {
    // The order SELECT, FROM, WHERE also fixes the order of bind values: any from the select list
    // come before those from the where clause.
    appendSelect(buffer, adtValuePairs);
    appendFromClause(buffer);
    _where.appendSqlTo(buffer, adtValuePairs );
    return buffer;
  }

  /*-------------------------------------------------------------------
   |  Private methods
   *-----------------------------------------------------------------*/

  private String nextAlias()
  {
    // Unique as long as tables are only added, since each new table raises the size by one.
    return _alias + _tables.size();
  }
  private SqlStringBuilder appendSelect(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs)
  {
    buffer.append("SELECT " );
    _select.appendSqlTo(buffer, adtValuePairs );
    return buffer;
  }

  SqlStringBuilder appendFromClause( SqlStringBuilder buffer )
  {
    buffer.append( " FROM" );
    appendTables(buffer);
    return buffer;
  }

  private SqlStringBuilder appendTables(SqlStringBuilder buffer)
  {
    boolean needsJoin = false;
    // Tables are written as name then alias, joined by commas, e.g. two tables give FROM name
    // alias, name alias; the order follows HashMap iteration, not insertion.
    for( Map.Entry<String, QueryTable> entry : _tables.entrySet() )
    {
      if (needsJoin)
      {
        buffer.append(", ");
      }
      else
      {
        // The first table is preceded by a single space, and later ones by a comma.
        buffer.append( " " ) ;
        needsJoin = true;
      }
      String tableName = entry.getValue().getTableName();
      buffer.append( tableName );
      buffer.append(" ").append(entry.getKey());
      // Hint text goes right after each alias; in this class it is always empty.
      buffer.append(getQueryHintForFROM(tableName));
    }
    return buffer;
  }

  /**
   * Hook for subclasses to put a hint after a table in the FROM clause.
   */
  protected String getQueryHintForFROM( String tableName )
  {
    return "";
  }

  /*-------------------------------------------------------------------
   |  Execution methods
   *-----------------------------------------------------------------*/

  public final List<Object[]> execute()
  {
    ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();

    List<QueryTableColumn> tableColumns = _select.getColumns();
    GWJdbcType[] types = new GWJdbcType[tableColumns.size()];
    int index = 0;
    for (QueryTableColumn tableColumn : tableColumns)
    {
      // One JDBC type per selected column, in select order, so GenericRowHandler can read each
      // result column with its matching type.
      types[index++] = tableColumn.getMetadata().getDataType().asPersistentDataType().getJdbcType();
    }
    ResultSetHandler<Object[]> rsHandler = new GenericRowHandler(types);
    // The handler generates the SQL and bind values when constructed, so the query reflects the
    // builder's state at this call.
    connection.executeQuery( new PreparedSelectStatementHandlerImpl(), rsHandler);
    return rsHandler.getResults();
  }

  /*-------------------------------------------------------------------
   |  Inner classes
   *-----------------------------------------------------------------*/

  private final class PreparedSelectStatementHandlerImpl extends AbstractPreparedSelectStatementHandler
  {
    private final List<ADTValuePair> _adtValuePairs;

    protected PreparedSelectStatementHandlerImpl()
    {
      // The SQL text is set only after super, since generating it also fills the bind value list
      // kept below.
      super("", _fetchSize);
      List<ADTValuePair> adtValuePairs = new ArrayList<ADTValuePair>();
      String sql = getSqlString(adtValuePairs);
      setSqlStatementText( sql );
      // Wrapped read-only because both prepare and getSqlParameterValues hand out this list.
      _adtValuePairs = Collections.unmodifiableList( adtValuePairs );
    }

    @Override
    public PreparedStatement prepare(Connection conn)
    {
      PreparedStatement stmt = null;
      try
      {
        stmt = conn.prepareStatement( getSqlStatementText() );
        // JDBC parameters are numbered from 1, and each pair is bound in the order its placeholder
        // was written.
        int paramIndex = 1;
        for(ADTValuePair adtValuePair : _adtValuePairs)
        {
          setValue( stmt, paramIndex, adtValuePair.getGWJdbcType(), adtValuePair.getGWJdbcValue() );
          paramIndex++;
        }
        return stmt;
      }
      catch (SQLException sqle)
      {
        // Closes the half-prepared statement and ignores any error from close, so the original
        // SQLException is the one reported.
        if( stmt != null )
        {
          try
          {
            stmt.close();
          }
          catch (Throwable e)
          {
            //ignored
          }
        }
        throw new DBException( "Error preparing statement " + getSqlStatementText(), sqle );
      }
    }

    @Override
    @NotNull
    public List<?> getSqlParameterValues()
    {
      // Returns the same bind values that prepare binds, in the same order.
      return _adtValuePairs;
    }
  }
}

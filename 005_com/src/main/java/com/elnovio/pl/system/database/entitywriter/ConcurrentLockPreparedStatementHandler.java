/*
 * Builds a parameterized SELECT ... FOR UPDATE that locks the one row matching a DBLock's unique
 * key, and prepares it on a connection with the key values bound. The constructor first builds a
 * query with one equality per unique column of the lock's table. It renders that query's
 * restriction to WHERE text and an ordered value list through RestrictionBuilder, then wraps the
 * text with a select list, a context comment and the database dialect's for-update form. Both the
 * SQL and the value list are fixed once in the constructor. prepare binds the values in list order
 * to parameters 1..n, so the WHERE placeholders and the value list must stay in the same order.
 */
package com.elnovio.pl.system.database.entitywriter;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.RestrictionBuilder;
import com.elnovio.pl.system.database.impl.TableAliasGenerator;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedSelectStatementHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.transaction.DBLock;

import gw.entity.IEntityPropertyInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class ConcurrentLockPreparedStatementHandler extends AbstractPreparedSelectStatementHandler
{ 
  /**
   * Placeholder values for the WHERE text, in placeholder order; set once by the constructor and
   * read by prepare and the debug string.
   */
  private List<ADTValuePair> _preparedValues;
  
  public ConcurrentLockPreparedStatementHandler( final DBLock lock, boolean noWait, String context )
  {
    // The real SQL can only be built after the query below, so an empty string is passed here and
    // later replaced through setSql.
    super( "", 1 );
    // The alias is overridden to the bare table name before aliases are generated. The rendered
    // WHERE text then qualifies columns the same way as buildSelectForUpdate's FROM clause, which
    // names the table with no alias.
    Query q = buildUniqueKeyQuery( lock );
    ((TableObjectImpl) q.getPrimaryTableObject()).setTableAliasOverride(
      TableMetadata.getTableMetadata( lock.getType() ).getTableName() );
    TableAliasGenerator.generate( q.getPrimaryTableObject() );
    // Yields the restriction as SQL text with placeholders, plus the matching list of typed
    // values.
    SQLDataHolder sqlClauses = RestrictionBuilder.getSQLClauses(
      DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport(),
      (DBRestriction)q.getPrimaryTableObject().getRestriction() );

    _sql = buildSelectForUpdate( lock, sqlClauses, noWait, context );
    setSql( _sql );
    _preparedValues = sqlClauses.getValues();
  }

  public String getParametersDebugString()
  {
    return _preparedValues.toString();
  }

  public SQLDebugWrapper getSQLDebugWrapper()
  {
    return new SQLDebugWrapper( _sql, getParametersDebugString() );
  }

  /**
   * Creates a new statement on each call, which the caller then owns. If binding fails, the partly
   * built statement is closed and any error from close is swallowed, so the DBException carries
   * the original SQLException and the SQL text.
   */
  public PreparedStatement prepare( final Connection conn )
  {
    PreparedStatement stmt = null;
    try
    {
      stmt = conn.prepareStatement( _sql );
      // JDBC parameter indexes start at 1, so the first value in the list binds to the first
      // placeholder.
      int paramIndex = 1;
      for (ADTValuePair adtValuePair : _preparedValues)
      {
        setValue(stmt, paramIndex, adtValuePair.getType(), adtValuePair.getValue());
        paramIndex++;
      }
      return stmt;
    }
    catch ( final SQLException sqle )
    {
      if ( stmt != null )
        try
        {
          stmt.close();
        }
        catch ( Throwable t )
        {
          // DO NOTHING
        }

      throw new DBException( "Error preparing statement " + _sql, sqle );
    }
  }
  
  private static String buildSelectForUpdate(DBLock lock, SQLDataHolder data, boolean noWait, String context)
  {
    final StringBuilder selectThruFromSB = new StringBuilder();
    final StringBuilder selectColumnsSB = new StringBuilder();

    selectThruFromSB.append("SELECT ");
    appendContextComment(selectThruFromSB, context);
  
    // A lock that names a lockable column selects only that column; otherwise every property in
    // the lock's value map is selected.
    if( lock.getLockableColumn() != null )
    {
      DBColumnMetadata column = DBColumnMetadata.getColumn( lock.getLockableColumn() );    
      selectColumnsSB.append(column.getColumnName());
    } else {
      for (Iterator<IEntityPropertyInfo> iterator = lock.getValueMap().keySet().iterator(); iterator.hasNext(); ) {
        IEntityPropertyInfo entityProperty = iterator.next();
        selectColumnsSB.append(DBColumnMetadata.getColumn(entityProperty).getColumnName());
        // A comma is written only when another column follows, so the list has no trailing
        // separator.
        if (iterator.hasNext()) {
          selectColumnsSB.append(",");
        }
      }
    }
    
    selectThruFromSB.append(selectColumnsSB.toString());
  
    selectThruFromSB.append(" FROM ");
    selectThruFromSB.append(TableMetadata.getTableMetadata(lock.getType()).getTableName());

    StringBuilder whereSB = new StringBuilder();
    whereSB.append(" WHERE ");
    whereSB.append(data.getSqlText());
    
    // The dialect receives the head and the WHERE part separately, together with noWait, and
    // returns the final locking statement.
    return getDBSupport().getSelectForUpdateSQL(selectThruFromSB.toString(), whereSB.toString(),
      noWait );
  }

  /**
   * Append a SQL comment to the SQL that we're builing
   * 
   * @param buf               the StringBuilder to append to
   * @param context           explanation of why we're doing this for humans. don't use NULL
   */
   
  private static void appendContextComment(StringBuilder buf, String context) {
    Preconditions.checkNotNull(context, "Must supply a context string, which is used to help diagnose locking problems in the application");
    Preconditions.checkArgument(!context.contains("*/"), "Context string cannot contain SQL comment ending. Got: %s", context);
    buf.append(" /* Context: ").append(context).append("*/ ");
  }
  
  /**
   * Adds one equality per unique column to the query's restriction (ANDed), using the lock's value
   * for that column, so only the row matching the full unique key is selected.
   */
  private Query buildUniqueKeyQuery(DBLock lock)
  {
    // The query targets the root type, and each unique column is added as an equality on the
    // restriction. The value comes from the lock's value map, keyed by that column's property; a
    // missing entry makes get return null, and null becomes the compared value.
    TableMetadata type = TableMetadata.getTableMetadata( lock.getType() );
    Query q = new QueryImpl( type.getType().getRootType() );

    List<DBColumnMetadata> uniqueColumns = type.getUniqueColumns();
    
    Restriction keyRestriction = q.getPrimaryTableObject().getRestriction();
    for (Iterator iter = uniqueColumns.iterator(); iter.hasNext(); )
    {
      DBColumnMetadata columnMetadata = (DBColumnMetadata) iter.next();
      keyRestriction.compareEquals(columnMetadata.getPropertyInfo( lock.getType() ),
        lock.getValueMap().get( columnMetadata.getPropertyInfo( lock.getType() ) ) , true);
    }
    
    // Retired beans and temporary branches are included, so the restriction does not exclude such
    // rows when the lock row is looked up.
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches(true);

    return q;

  }

}

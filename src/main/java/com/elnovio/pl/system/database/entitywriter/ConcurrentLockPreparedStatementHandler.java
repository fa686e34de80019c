package com.elnovio.pl.system.database.entitywriter;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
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

import org.jetbrains.annotations.NotNull;

/**
 * This class helps to create a SQL statement that locks the row in the table for concurrency.
 */
public class ConcurrentLockPreparedStatementHandler extends AbstractPreparedSelectStatementHandler
{
  private List<ADTValuePair> _preparedValues;

  /**
   * This is the constructor to create the SELECT ... FOR UPDATE statement that locks the row.
   * The noWait flag is passed to the database support, which decides how to express it in the SQL.
   * The context string is written into the statement as a SQL comment.
   */
  public ConcurrentLockPreparedStatementHandler( DBLock lock, boolean noWait, String context )
  {
    // Empty SQL text is a placeholder, replaced by setSqlStatementText at the end of the
    // constructor.
    super( "", 1 );

    // The alias override must precede alias generation. The FROM clause names the bare table
    // without an alias, so WHERE columns must be qualified by the table name itself.
    Query q = buildUniqueKeyQuery( lock );
    ((TableObjectImpl) q.getPrimaryTableObject()).setTableAliasOverride(TableMetadata.getTableMetadata( lock.getType() ).getTableName());
    TableAliasGenerator.generate( q.getPrimaryTableObject() );
    SQLDataHolder sqlClauses = RestrictionBuilder.getSQLClauses( DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport(), (DBRestriction) q.getPrimaryTableObject().getRestriction() );

    setSqlStatementText(buildSelectForUpdate( lock, sqlClauses, noWait, context ));
    // Values are in the order their placeholders appear in the WHERE text. prepare binds them in
    // list order, starting at index 1.
    _preparedValues = sqlClauses.getValues();
  }

  @Override
  public PreparedStatement prepare( Connection conn )
  {
    PreparedStatement stmt = null;
    try
    {
      // If binding fails, the statement is closed and any close error is swallowed. The original
      // SQLException is then the cause reported.
      stmt = conn.prepareStatement( getSqlStatementText() );
      int paramIndex = 1;
      for( final ADTValuePair adtValuePair : _preparedValues )
      {
        setValue(stmt, paramIndex, adtValuePair.getGWJdbcType(), adtValuePair.getGWJdbcValue());
        paramIndex++;
      }
    }
    catch( SQLException sqle )
    {
      try
      {
        if( stmt != null )
        {
          stmt.close();
        }
      }
      catch( Throwable ignore )
      {
      }
      throw new DBException( "Error preparing statement " + getSqlStatementText(), sqle );
    }
    return stmt;
  }

  private static String buildSelectForUpdate( DBLock lock, SQLDataHolder data, boolean noWait, String context )
  {
    StringBuilder selectThruFromSB = new StringBuilder();
    StringBuilder selectColumnsSB = new StringBuilder();

    selectThruFromSB.append("SELECT ");
    appendContextComment( selectThruFromSB, context );
    // A lockable column, when present, is the only column selected. Otherwise every key of the
    // lock's value map is selected, comma separated.
    if( lock.getLockableColumn() != null )
    {
      DBColumnMetadata column = DBColumnMetadata.getColumn( lock.getLockableColumn() );
      selectColumnsSB.append( column.getColumnName() );
    }
    else
    {
      for( Iterator<IEntityPropertyInfo> iterator = lock.getValueMap().keySet().iterator(); iterator.hasNext(); )
      {
        IEntityPropertyInfo entityProperty = iterator.next();
        selectColumnsSB.append( DBColumnMetadata.getColumn( entityProperty ).getColumnName() );
        if( iterator.hasNext() )
        {
          selectColumnsSB.append( "," );
        }
      }
    }
    selectThruFromSB.append(selectColumnsSB.toString());
    selectThruFromSB.append( " FROM " ).append( TableMetadata.getTableMetadata( lock.getType() ).getTableName() );

    StringBuilder whereSB = new StringBuilder();
    whereSB.append(" WHERE ");
    whereSB.append(data.getSqlText());

    // The database support combines the SELECT part and the WHERE part into its own locking form
    // and applies noWait.
    return getDBSupport().getSelectForUpdateSQL( selectThruFromSB.toString(), whereSB.toString(), noWait );
  }

  private static void appendContextComment( StringBuilder buf, String context )
  {
    Preconditions.checkNotNull( context, "Must supply a context string, which is used to help diagnose locking problems in the application" );
    Preconditions.checkArgument( !context.contains( "*/" ), "Context string cannot contain SQL comment ending. Got: %s", context );
    buf.append( " /* Context: " ).append( context ).append( "*/ " );
  }

  /**
   * This method builds up a query which specifies a full key, whether the PK or a natural key.
   *
   * @param lock DBLock for this entity.
   *
   * @return Query which can be used to execute the locking select statement.
   */
  private Query buildUniqueKeyQuery( DBLock lock )
  {
    TableMetadata type = TableMetadata.getTableMetadata( lock.getType() );
    Query q = new QueryImpl(type.getType().getRootType());
    List<DBColumnMetadata> uniqueColumns = type.getUniqueColumns();
    // The unique columns are joined with AND, so a row matches only when every one of them equals
    // the lock's value for that property.
    Restriction keyRestriction = q.getPrimaryTableObject().getRestriction();
    for (DBColumnMetadata columnMetadata : uniqueColumns)
    {
      keyRestriction.compareEquals(columnMetadata.getPropertyInfo(lock.getType()), lock.getValueMap().get(columnMetadata.getPropertyInfo(lock.getType())), true);
    }
    // Retired rows and temporary branches are included, so these flags do not hide the row being
    // locked.
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches( true );
    return q;
  }

  @NotNull
  @Override
  public List<?> getSqlParameterValues()
  {
    // This is the same list prepare binds, in the same order.
    return _preparedValues;
  }
}

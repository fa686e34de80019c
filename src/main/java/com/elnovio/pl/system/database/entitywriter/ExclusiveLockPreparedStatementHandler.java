package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.commons.metadata.MetadataConstants;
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
import com.elnovio.pl.system.database.sqlhandler.PreparedStatementHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.transaction.DBLock;

import gw.entity.IEntityType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This class creates the SQL statement to lock a row.  The generated SQL statement is an UPDATE
 * that sets the chosen columns to their own values for the row identified by its unique key.
 */
public class ExclusiveLockPreparedStatementHandler extends AbstractPreparedSelectStatementHandler implements PreparedStatementHandler
{
  private List<ADTValuePair> _preparedValues;

  /**
   * This constructor creates the SQL statement to lock a table row for the specific entityType.
   * The DBLock in the second parm contains the key/value pairs used to identify the table row.
   */
  public ExclusiveLockPreparedStatementHandler( IEntityType type, DBLock dbLock )
  {
    // Empty SQL text is a placeholder, replaced by setSqlStatementText below.
    super( "", 1 );
    TableMetadata tm = TableMetadata.getTableMetadata( type );
    Collection<DBColumnMetadata> columnMetadataCollection = tm.getUniqueColumns();

    //
    // If the table is lockable, then only the locking column is updated
    // instead of the unique key columns.
    //
    if( tm.isLockable() )
    {
      // The locking column is looked up through the dynamic property for the given type.
      columnMetadataCollection = Collections.singletonList(DBColumnMetadata.getColumn(type.getTypeInfo().getProperty(MetadataConstants.LOCKING_COLUMN_COLNAME)));
    }


    // The WHERE clause always comes from the unique columns, whichever columns the SET clause
    // names.
    Query q = buildUniqueKeyQuery( tm, dbLock );

    // Step 1 - set the primary alias to the table name
    ((TableObjectImpl) q.getPrimaryTableObject()).setTableAliasOverride( tm.getTableName() );
    // Step 2 - assign table aliases
    TableAliasGenerator.generate( q.getPrimaryTableObject() );
    // Step 3 - generate the SQL
    SQLDataHolder sqlClauses =
            RestrictionBuilder.getSQLClauses( DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport(), (DBRestriction) q.getPrimaryTableObject().getRestriction() );
    // The SET list comes from columnMetadataCollection; the WHERE text and its bound values come
    // from sqlClauses.
    setSqlStatementText(buildLockSQL(tm, columnMetadataCollection, sqlClauses));
    _preparedValues = sqlClauses.getValues();
  }

  @Override
  public PreparedStatement prepare(Connection conn)
  {
    PreparedStatement stmt = null;
    try
    {
      stmt = conn.prepareStatement( getSqlStatementText() );
      int paramIndex = 1;
      for( final Object _preparedValue : _preparedValues )
      {
        ADTValuePair adtValuePair = (ADTValuePair) _preparedValue;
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
      // The SQL text is passed as the display key's argument, and the original SQLException is the
      // cause.
      throw new DBException(new DisplayKey("Java.Database.Query.ErrorPreparingStatement"), new Object[]{getSqlStatementText()}, sqle);
    }
    return stmt;
  }

  /**
   * This method builds up a query which specifies a full key, whether the PK or a natural key.
   *
   * @param type table metadata of the locked entity.
   * @param dbLock DBLock for this entity.
   *
   * @return Query which can be used to execute the locking update statement.
   */
  private Query buildUniqueKeyQuery( TableMetadata type, DBLock dbLock )
  {
    Query q = new QueryImpl( type.getType().getRootType());
    List uniqueColumns = type.getUniqueColumns();
    // The unique columns are joined with AND, so a row matches only when all of them equal the
    // lock's values.
    Restriction keyRestriction = q.getPrimaryTableObject().getRestriction();
    for (Object uniqueColumn : uniqueColumns)
    {
      DBColumnMetadata columnMetadata = (DBColumnMetadata) uniqueColumn;
      keyRestriction.compareEquals(columnMetadata.getPropertyInfo(dbLock.getType()), dbLock.getValueMap().get(columnMetadata.getPropertyInfo(dbLock.getType())), true);
    }
    // Retired rows and temporary branches are included, so the row to lock is not filtered out.
    q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
    q.getPrimaryTableObject().getRestriction().setFindTemporaryBranches( true );
    return q;
  }

  /**
   * Builds, for example, UPDATE Account SET a = a, b = b WHERE ... Each column is set to its own
   * value, so no data changes, but the UPDATE makes the database write-lock the matched row.
   */
  private String buildLockSQL(
    TableMetadata table,
    Collection<DBColumnMetadata> columns,
    SQLDataHolder updateRestriction )
  {
    StringBuilder sb = new StringBuilder();

    sb.append( "UPDATE " ).append( table.getTableName() ).append( " SET " );

    // A separator is added only between columns, never after the last one.
    for( Iterator i = columns.iterator(); i.hasNext(); )
    {
      DBColumnMetadata columnMetadata = (DBColumnMetadata) i.next();
      sb.append( columnMetadata.getColumnName() ).append( " = " ).append( columnMetadata.getColumnName() );
      if( i.hasNext() )
      {
        sb.append( ", " );
      }
    }

    sb.append( " WHERE " );
    sb.append( updateRestriction.getSqlText() );

    return sb.toString();
  }

  @NotNull
  @Override
  public List<?> getSqlParameterValues()
  {
    return _preparedValues;
  }
}

package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.RestrictionBuilder;
import com.elnovio.pl.system.database.impl.TableAliasGenerator;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedSelectStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedStatementHandler;
import com.elnovio.pl.system.exception.DBException;

import gw.pl.persistence.core.Bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A prepared statement handler that writes "DELETE ... FROM TABLE WHERE" SQL statements.
 * Requires a physical table name and a restriction for the query to express to the database.
 */
public class DeleteTableWriterPreparedStatementHandler extends AbstractPreparedSelectStatementHandler implements PreparedStatementHandler
{
  private List<ADTValuePair> _preparedValues;
  protected Query<? extends Bean> _restriction;

  /**
   * Creates a new instance of DeleteTableWriterPreparedStatementHandler.
   * @param physicalTable table the rows are deleted from
   * @param restriction query whose restriction becomes the WHERE clause
   */
  DeleteTableWriterPreparedStatementHandler( TableMetadata physicalTable, Query<? extends Bean> restriction )
  {
    // Empty SQL text is a placeholder, replaced once the DELETE is built.
    super( "", 1 );
    _restriction = restriction;

    ((TableObjectImpl) restriction.getPrimaryTableObject()).setTableAliasOverride( physicalTable.getTableName() );
    // This changes the caller's query. The alias is set to the physical table name before aliases
    // are generated, so the WHERE text qualifies columns by that table name.
    TableAliasGenerator.generate(restriction.getPrimaryTableObject());
    SQLDataHolder sqlClauses = RestrictionBuilder.getSQLClauses(DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport(), (DBRestriction) restriction.getPrimaryTableObject().getRestriction());
    
    // Build the SQL statement
    StringBuilder sqlBuilder = new StringBuilder();
    addDeleteSql( sqlBuilder, physicalTable, createWhereClause(sqlClauses) );
    // Delete hints are appended after the WHERE clause, at the end of the statement.
    addDMLHints( sqlBuilder, restriction.getDeleteHints() );

    setSqlStatementText(sqlBuilder.toString());
    // Bound by prepare in list order from index 1; the order must match the placeholders in the
    // WHERE text.
    _preparedValues = sqlClauses.getValues();
  }

  @Override
  public PreparedStatement prepare(Connection conn)
  {
    PreparedStatement stmt = null;
    try
    {
      // If binding fails, the statement is closed and close errors are ignored. The DBException
      // then carries the SQL text and the original SQLException.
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

  /**
   * Adds a SQL DELETE statement for the table
   */
  private static void addDeleteSql( StringBuilder out, TableMetadata table, String whereClause )
  {
    out.append( "DELETE " );
    //
    // For SQL Server, need to specify table again after DELETE
    //    DELETE Account FROM Account WHERE ...
    //
    if( DBType.getCurrentType().isSQLServer() )
    {
      out.append( table.getTableName() );
    }
    // Other databases get the shorter form, DELETE FROM Account WHERE ...
    out.append( " FROM " )
      .append( table.getTableName() ).append( " WHERE " ).append( whereClause );
  }
  
  private String createWhereClause(SQLDataHolder sqlClauses)
  {
    return sqlClauses.getSqlText().toString();
  }

  @NotNull
  @Override
  public List<?> getSqlParameterValues()
  {
    return _preparedValues;
  }
}

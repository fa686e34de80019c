/*
 * Wraps a query in two statements built by the current database's DDL support, one for the given
 * degree before it and one for degree 1 after it. Both statements run through the shared database
 * accessor, and the passed-in database and query are not used.
 */
package com.elnovio.pl.system.database.query.optimizer.oracle;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.support.OracleDdlSupport;

import gw.api.database.QueryOptimizer;

/**
 * An Oracle query optimizer that sets the session's parallel DML degree to _degree before
 * the execution of the query, and resets it to 1 afterwards.
 */
public class AlterSessionParallelDml implements QueryOptimizer
{

  private int _degree;

  public AlterSessionParallelDml( int degree)
  {
    _degree = degree;
  }

  public boolean shouldExecute()
  {
    // Depends only on the current database type, and neither executeBeforeQuery nor
    // executeAfterQuery calls it.
    return DBType.getCurrentType().isOracle();
  }

  public void executeBeforeQuery( final Database database, final Query query )
  {
    // The cast requires the current database's DDL support to be an OracleDdlSupport, or a
    // ClassCastException is thrown here.
    final String sql = ((OracleDdlSupport)DatabaseDependencies.getDatabase().getDBDdlSupport()). getAlterSessionParallelDmlSQL( _degree );
    // An empty string means there is nothing to run, so no statement is sent.
    if( ! sql . isEmpty() )
    {
      DatabaseDependencies.getDatabaseAccessor().update( sql );
    }
  }

  public void executeAfterQuery( final Database database, final Query query )
  {
    // Always resets to degree 1, whatever the degree was before executeBeforeQuery ran.
    final String sql = ((OracleDdlSupport)DatabaseDependencies.getDatabase().getDBDdlSupport()). getAlterSessionParallelDmlSQL( 1 );
    if( ! sql . isEmpty() )
    {
      DatabaseDependencies.getDatabaseAccessor().update( sql );
    }
  }
}

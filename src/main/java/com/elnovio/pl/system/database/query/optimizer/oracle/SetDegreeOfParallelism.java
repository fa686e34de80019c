/*
 * Sets a table degree on each listed table before a query and degree 1 on each afterwards. The SQL
 * comes from the current database's DDL support, and only non-empty statements go through the
 * shared accessor. Table names are given directly or resolved from entity types through
 * TableMetadata, once, at construction.
 */
package com.elnovio.pl.system.database.query.optimizer.oracle;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.api.database.QueryOptimizer;
import gw.entity.IEntityType;

/**
 * An Oracle query optimizer that sets the parallelism degree of the given tables before the
 * execution of the query, and resets it to 1 afterwards.
 */
public class SetDegreeOfParallelism implements QueryOptimizer
{

  private final String[] _tableNames;
  private final int _degree;

  public SetDegreeOfParallelism( final int degree,  final String... tableNames )
  {
    // The assert only runs with assertions enabled; without it, a null array is stored and fails
    // in the loops with a NullPointerException.
    assert tableNames != null;
    // The varargs array is kept as given, so a caller that later changes that array changes which
    // tables are altered.
    _tableNames = tableNames;
    _degree = degree;
  }

  /**
   * Because both constructors are varargs, a call with only a degree and no tables matches both
   * and does not compile.
   */
  public SetDegreeOfParallelism( final int degree,  final IEntityType... tables )
  {
    assert tables != null;
    _tableNames = new String[tables.length];
    for( int i=0; i< tables.length; i++ )
    {
      IEntityType table = tables[i];
      _tableNames[i] = TableMetadata.getTableName( table );
    }
    _degree = degree;
  }

  public boolean shouldExecute()
  {
    return DBType.getCurrentType().isOracle();
  }

  public void executeBeforeQuery( final Database database, final Query query )
  {
    for(String tableName : _tableNames)
    {
      final String sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getAlterTableDegreeSQL( tableName, _degree );
      if( ! sql.isEmpty() )
      {
        DatabaseDependencies.getDatabaseAccessor().update( sql );
      }
    }
  }

  public void executeAfterQuery( final Database database, final Query query )
  {
    for(String tableName : _tableNames) {
      // Each table goes back to 1, not to the degree it had before the query.
      final String sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getAlterTableDegreeSQL( tableName, 1 );
      if( ! sql.isEmpty() )
      {
        DatabaseDependencies.getDatabaseAccessor().update( sql );
      }
    }
  }
}

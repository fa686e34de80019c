package com.elnovio.pl.system.database.query.optimizer.oracle;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;

import gw.api.database.QueryOptimizer;

/**
 * An Oracle query optimizer that switches a particular table to NOLOGGING before the query
 * and back to LOGGING afterwards, when unlogged operations are allowed by the upgrader configuration.
 */
public class AllowUnloggedOperation implements QueryOptimizer
{

  private final String _tableName;

  public AllowUnloggedOperation( final String tableName )
  {
    _tableName = tableName;
  }

  /**
   * True only on Oracle when the upgrader configuration allows unlogged operations; both hooks
   * check it themselves.
   */
  public boolean shouldExecute()
  {
    return DBType.getCurrentType().isOracle() &&
           DatabaseDependencies.getDatabaseConfiguration().
             getUpgraderConfiguration().isAllowUnloggedOperations();
  }

  public void executeBeforeQuery( final Database database, final Query query )
  {
    if (shouldExecute())
    {
      final String sql = "ALTER TABLE " + _tableName + " NOLOGGING";
      DatabaseDependencies.getDatabaseAccessor().update( sql );
    }
  }

  public void executeAfterQuery( final Database database, final Query query )
  {
    // Checked again rather than remembered from executeBeforeQuery, so LOGGING is restored only if
    // the condition still holds after the query.
    if (shouldExecute())
    {
      final String sql = "ALTER TABLE " + _tableName + " LOGGING";
      DatabaseDependencies.getDatabaseAccessor().update( sql );
    }
  }
}

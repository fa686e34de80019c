/*
 * Base for optimizers that wrap a query in two PostgreSQL statements. Before the query, one
 * setting is changed to the value from generateSQLOption. After the query, the same setting is set
 * back to DEFAULT. Subclasses supply the statement text through generateSQL.
 */
package gw.api.database.optimizer.postgresql;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;

import gw.api.database.QueryOptimizer;

abstract class PostgreSQLQueryOptimizer implements QueryOptimizer {
  @Override
  public boolean shouldExecute() {
    // The statements only make sense on PostgreSQL.
    return DBType.getCurrentType().isPostgreSQL();
  }

  @Override
  public void executeBeforeQuery(Database database, Query query) {
    DatabaseDependencies.getDatabaseAccessor().update(generateSQL(generateSQLOption()));
  }

  @Override
  public void executeAfterQuery(Database database, Query query) {
    DatabaseDependencies.getDatabaseAccessor().update(generateSQL("DEFAULT"));
  }

  protected abstract String generateSQL(String option);
  
  /**
   * Subclasses that need a different value override this.
   */
  protected String generateSQLOption() {
    return "off";
  }
}

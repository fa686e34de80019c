/*
 * Before a query, sets PostgreSQL's random_page_cost for the current transaction to a configured
 * value, and afterwards resets it to DEFAULT through the inherited after-query hook.
 */
package gw.api.database.optimizer.postgresql;

import gw.api.system.PLConfigParameters;

public class EncourageSequentialScanQueryOptimizer extends PostgreSQLQueryOptimizer {
  public static final EncourageSequentialScanQueryOptimizer INSTANCE = new EncourageSequentialScanQueryOptimizer();

  private EncourageSequentialScanQueryOptimizer() {} //only used by the singleton instance

  @Override
  protected String generateSQL(String option) {
    return "SET LOCAL random_page_cost=" + option;
  }

  @Override
  protected String generateSQLOption(){

    // The configured value is joined into the SQL as text, so it must be a value PostgreSQL
    // accepts.
    return PLConfigParameters.PostgresqlEfssRandomPageCost.getValue().toString();
  }
}

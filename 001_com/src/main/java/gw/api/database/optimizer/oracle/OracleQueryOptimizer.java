/*
 * Wraps a query in two Oracle session changes: shouldExecute runs only on Oracle and asks the
 * subclass hook, executeBeforeQuery sets one named session parameter to the fixed before value,
 * and executeAfterQuery sets it to the after value. Subclasses may fill the after value in
 * shouldAlterSession, so that call must come before executeAfterQuery.
 */
package gw.api.database.optimizer.oracle;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.Query;

import gw.api.database.QueryOptimizer;

abstract class OracleQueryOptimizer
  implements QueryOptimizer {
  private final String _setting;

  private final String _beforeQueryValue;

  /**
   * Null from the two-argument constructor until a subclass fills it in shouldAlterSession;
   * executeAfterQuery asserts it is set.
   */
  protected String _afterQueryValue;

  protected OracleQueryOptimizer(String setting, String beforeQueryValue) {
    this(setting, beforeQueryValue, null);
  }

  protected OracleQueryOptimizer(String setting, String beforeQueryValue,
      String afterQueryValue) {
    _setting = setting;
    _beforeQueryValue = beforeQueryValue;
    _afterQueryValue = afterQueryValue;
  }

  @Override
  public final boolean shouldExecute() {
    return DBType.getCurrentType().isOracle() && shouldAlterSession();
  }

  @Override
  public final void executeBeforeQuery(Database database, Query query,
      boolean isNumRowsQuery) {
    alterSession(database, _setting, _beforeQueryValue);
  }

  @Override
  public final void executeAfterQuery(Database database, Query query,
      boolean isNumRowsQuery) {
    assert _afterQueryValue != null : "QueryOptimizer "
        + getClass().getSimpleName() + " did not set the after-query value";
    alterSession(database, _setting, _afterQueryValue);
  }

  protected abstract boolean shouldAlterSession();

  /**
   * The setting is double-quoted but the value is appended bare, e.g. setting _hash_join_enabled
   * with value false yields: alter session set "_hash_join_enabled"=false.
   */
  private static void alterSession(Database database, String setting,
      String value) {
    database.update("alter session set \"" + setting + "\"=" + value);
  }
}

/*
 * Base for optimizers that set one Oracle session parameter to a value before a query and to
 * another after it. It runs only on Oracle, and only when the subclass's shouldAlterSession
 * returns true. The final methods leave subclasses control of just that check and the values.
 */
package gw.api.database.optimizer.oracle;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;

import gw.api.database.QueryOptimizer;

abstract class OracleQueryOptimizer implements QueryOptimizer {

  private final String _setting;
  private final String _beforeQueryValue;
  /**
   * Not final, so a subclass may assign it after construction. executeAfterQuery asserts it is
   * non-null by then, which is checked only when assertions are enabled.
   */
  protected String _afterQueryValue;

  protected OracleQueryOptimizer( String setting, String beforeQueryValue )
  {
    this( setting, beforeQueryValue, null );
  }

  protected OracleQueryOptimizer( String setting, String beforeQueryValue, String afterQueryValue )
  {
    _setting          = setting;
    _beforeQueryValue = beforeQueryValue;
    _afterQueryValue  = afterQueryValue;
  }

  @Override
  final public boolean shouldExecute() {
    return DBType.getCurrentType().isOracle() && shouldAlterSession();
  }

  @Override
  final public void executeBeforeQuery( Database database, Query query ) {
    alterSession(_setting, _beforeQueryValue);
  }

  @Override
  final public void executeAfterQuery( Database database, Query query ) {
    assert _afterQueryValue != null : "QueryOptimizer " + getClass().getSimpleName() + " did not set the after-query value";
    alterSession(_setting, _afterQueryValue);
  }

  private static void alterSession( String setting, String value ) {
    // The setting is double-quoted and the value is appended unquoted. For example, setting "s"
    // with value v issues: alter session set "s"=v.
    DatabaseDependencies.getDatabaseAccessor().update("alter session set \""+ setting + "\"=" + value);
  }
  
  protected abstract boolean shouldAlterSession();
}

package gw.api.database.optimizer.oracle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.OracleSupport;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * Changes the parameter <code>_always_semi_join</code> to "nested_loops" for the query
 * unless the current semi-join setting already is "nested_loops"; the current setting
 * is restored afterwards.
 */
@PublishInGosu
public class SetSemiJoinNestedLoops extends OracleQueryOptimizer {
  public static final String CHOOSE_OPTION = "choose";

  private static final String NESTED_LOOPS_OPTION = "nested_loops";

  @Scriptable
  public SetSemiJoinNestedLoops() {
    // nested_loops is written unquoted into the alter statement.
    super("_always_semi_join", NESTED_LOOPS_OPTION);
  }

  @Override
  protected boolean shouldAlterSession() {
    // The current setting is kept for restoring after the query.
    _afterQueryValue = ((OracleSupport) DatabaseDependencies.getDatabase()
        .getDBSupport()).getSemiJoinNested();
    // If it is already nested_loops, both alters are skipped.
    return !_afterQueryValue.equals(NESTED_LOOPS_OPTION);
  }
}

package gw.api.database.optimizer.oracle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.OracleSupport;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * Change Oracle's setting for <code>optimizer_dynamic_sampling</code> level.
 * Before the query the level is set to 4; afterwards the value read from the current
 * session settings is restored. Nothing is changed if that value is already 4.
 */
@PublishInGosu
public class AlterOptimizerDynamicSampling extends OracleQueryOptimizer {
  /**
   * Assumed when the session's optimizer_dynamic_sampling cannot be read.
   */
  public static final String DEFAULT_VALUE = "2";
  private static final String NEW_VALUE = "4";

  @Scriptable
  public AlterOptimizerDynamicSampling() {
    super("optimizer_dynamic_sampling", NEW_VALUE);
  }

  @Override
  protected boolean shouldAlterSession() {
    // The value read here is what executeAfterQuery writes back, so shouldExecute must run before
    // the after-query step.
    _afterQueryValue = ((OracleSupport) DatabaseDependencies.getDatabase().getDBSupport()).getv$parameter2StringValue("optimizer_dynamic_sampling", DEFAULT_VALUE);
    // If the read value is already 4, both session alters are skipped.
    return !_afterQueryValue.equals(NEW_VALUE);
  }
}

package gw.api.database.optimizer.oracle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.OracleSupport;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * Turns Oracle's cost-based transformation off for the query. Afterwards the session's
 * previous setting is restored. Nothing is changed if the setting is already off.
 */
@PublishInGosu
public class DisableOptimizerCostbasedTransformation extends OracleQueryOptimizer {
  public static final String LINEAR_OPTION = "LINEAR";
  private static final String OFF_OPTION = "OFF";

  @Scriptable
  public DisableOptimizerCostbasedTransformation() {
    super("_optimizer_cost_based_transformation", OFF_OPTION);
  }

  @Override
  protected boolean shouldAlterSession() {
    // The current session value becomes the restore value, so this must run before
    // executeAfterQuery.
    _afterQueryValue = ((OracleSupport) DatabaseDependencies.getDatabase().getDBSupport()).getOptimizerCostBasedTransformation();
    // When the setting is already OFF, no alter runs before or after.
    return !_afterQueryValue.equals(OFF_OPTION);
  }
}

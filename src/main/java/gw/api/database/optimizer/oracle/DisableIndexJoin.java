package gw.api.database.optimizer.oracle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.OracleSupport;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Alters the optimization environment to disallow the use of INDEX JOINs.
 */
@PublishInGosu
public class DisableIndexJoin extends OracleQueryOptimizer {

  // This is a singleton
  @Scriptable (ScriptabilityModifier.ALL)
  public static DisableIndexJoin INSTANCE = new DisableIndexJoin();

  /**
   * Private, so INSTANCE stays the only instance.
   */
  private DisableIndexJoin() {
    // The restore value is fixed at "true" because the alter runs only while index joins are
    // enabled.
    super("_index_join_enabled", "false", "true");
  }

  @Override
  protected boolean shouldAlterSession() {
    return ((OracleSupport) DatabaseDependencies.getDatabase().getDBSupport()).isIndexJoinEnabled();
  }
}

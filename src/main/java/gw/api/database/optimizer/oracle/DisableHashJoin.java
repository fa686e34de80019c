package gw.api.database.optimizer.oracle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.OracleSupport;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Alters the optimization environment to disallow the use of HASH JOINs.
 */
@PublishInGosu
public class DisableHashJoin extends OracleQueryOptimizer {

  // This is a singleton
  @Scriptable(ScriptabilityModifier.ALL)
  public static DisableHashJoin INSTANCE = new DisableHashJoin();

  /**
   * Private, so INSTANCE stays the only instance.
   */
  private DisableHashJoin() {
    // The restore value is fixed at "true" because the alter runs only while hash joins are
    // enabled.
    super("_hash_join_enabled", "false", "true");
  }

  @Override
  protected boolean shouldAlterSession() {
    return ((OracleSupport) DatabaseDependencies.getDatabase().getDBSupport()).isHashJoinEnabled();
  }
}

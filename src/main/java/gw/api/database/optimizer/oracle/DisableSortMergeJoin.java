package gw.api.database.optimizer.oracle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.OracleSupport;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Alters the optimization environment to disallow the use of SORT MERGE JOINs.
 */
@PublishInGosu
public class DisableSortMergeJoin extends OracleQueryOptimizer {

  // This is a singleton
  @Scriptable (ScriptabilityModifier.ALL)
  public static DisableSortMergeJoin INSTANCE = new DisableSortMergeJoin();

  /**
   * Private, so INSTANCE stays the only instance.
   */
  private DisableSortMergeJoin() {
    // The restore value is fixed at "true" because the alter runs only while sort merge joins are
    // enabled.
    super("_optimizer_sortmerge_join_enabled", "false", "true");
  }

  @Override
  protected boolean shouldAlterSession() {
    return ((OracleSupport) DatabaseDependencies.getDatabase().getDBSupport()).isSortMergeJoinEnabled();
  }
}

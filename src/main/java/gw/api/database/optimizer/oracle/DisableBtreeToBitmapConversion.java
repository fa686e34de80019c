package gw.api.database.optimizer.oracle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.OracleSupport;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Alters the optimization environment to disallow the optimizer from converting B-tree to Bitmap indexes.
 */
@PublishInGosu
public class DisableBtreeToBitmapConversion extends OracleQueryOptimizer {

  // This is a singleton
  @Scriptable (ScriptabilityModifier.ALL)
  public static DisableBtreeToBitmapConversion INSTANCE = new DisableBtreeToBitmapConversion();

  /**
   * Private, so INSTANCE stays the only instance.
   */
  private DisableBtreeToBitmapConversion() {
    // A fixed "true" is restored: the alter only runs while conversion is enabled, so true is what
    // the session held.
    super("_b_tree_bitmap_plans", "false", "true");
  }

  @Override
  protected boolean shouldAlterSession() {
    return ((OracleSupport) DatabaseDependencies.getDatabase().getDBSupport()).isBtreeBitmapConversionEnabled();
  }
}

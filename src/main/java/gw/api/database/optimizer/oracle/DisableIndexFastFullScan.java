package gw.api.database.optimizer.oracle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.OracleSupport;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Alters the optimization environment to disallow the use of INDEX FAST FULL SCANs.
 */
@PublishInGosu
public class DisableIndexFastFullScan extends OracleQueryOptimizer {

  // This is a singleton
  @Scriptable(ScriptabilityModifier.ALL)
  public static DisableIndexFastFullScan INSTANCE = new DisableIndexFastFullScan();

  /**
   * Private, so INSTANCE stays the only instance.
   */
  private DisableIndexFastFullScan() {
    // Restoring a fixed "true" matches the session because the alter runs only while fast full
    // scans are enabled.
    super("_fast_full_scan_enabled", "false", "true");
  }

  @Override
  protected boolean shouldAlterSession() {
    return ((OracleSupport) DatabaseDependencies.getDatabase().getDBSupport()).isIndexFastFullScanEnabled();
  }
}

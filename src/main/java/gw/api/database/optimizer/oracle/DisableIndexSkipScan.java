package gw.api.database.optimizer.oracle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.OracleSupport;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Alters the optimization environment to disallow the use of INDEX SKIP SCANs.
 */
@PublishInGosu
public class DisableIndexSkipScan extends OracleQueryOptimizer {

  // This is a singleton
  @Scriptable (ScriptabilityModifier.ALL)
  public static DisableIndexSkipScan INSTANCE = new DisableIndexSkipScan();

  /**
   * Private, so INSTANCE stays the only instance.
   */
  private DisableIndexSkipScan() {
    // The restore value is fixed at "true" because the alter runs only while skip scans are
    // enabled.
    super("_optimizer_skip_scan_enabled", "false", "true");
  }

  @Override
  protected boolean shouldAlterSession() {
    return ((OracleSupport) DatabaseDependencies.getDatabase().getDBSupport()).isIndexSkipScanEnabled();
  }
}

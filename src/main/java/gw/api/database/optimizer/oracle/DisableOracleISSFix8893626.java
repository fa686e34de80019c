package gw.api.database.optimizer.oracle;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.OracleSupport;

/**
 * Turns Oracle fix 8893626 off (via <code>_fix_control</code>) for the query unless it is already
 * off; the session's current fix control value is restored afterwards.
 */
public class DisableOracleISSFix8893626 extends OracleQueryOptimizer {

  private static final String FIX_OFF_OPTION = "'8893626:OFF'";

  public DisableOracleISSFix8893626() {
    // The value is quoted, because _fix_control takes a string literal.
    super("_fix_control", FIX_OFF_OPTION);
  }

  @Override
  protected boolean shouldAlterSession() {
    // The current setting, already quoted, is kept for restoring after the query.
    _afterQueryValue = ((OracleSupport) DatabaseDependencies.getDatabase().getDBSupport()).getFixControl();
    // If the fix is already off, both alters are skipped.
    return !_afterQueryValue.equals(FIX_OFF_OPTION);
  }
}

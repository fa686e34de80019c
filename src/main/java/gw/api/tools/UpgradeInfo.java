/*
 * Reports whether a rolling upgrade is in progress by asking the upgrade state machine.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.upgrade.rolling.UpgradeStateMachine;

public class UpgradeInfo
{
  public static boolean isRollingUpgradeProcessInProgress() {
    return UpgradeStateMachine.isRollingUpgradeProcessInProgress();
  }
}

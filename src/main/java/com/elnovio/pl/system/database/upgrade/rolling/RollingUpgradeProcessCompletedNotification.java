package com.elnovio.pl.system.database.upgrade.rolling;

import java.io.Serializable;

/**
 * This is an empty message just used for getting the message through the callback listener
 */
public final class RollingUpgradeProcessCompletedNotification implements Serializable {
  /**
   * Has no fields: the arrival of the message is the whole signal.
   */
  RollingUpgradeProcessCompletedNotification() {
  }
}

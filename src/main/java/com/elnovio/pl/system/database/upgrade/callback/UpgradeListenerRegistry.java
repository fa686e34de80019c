package com.elnovio.pl.system.database.upgrade.callback;

import com.google.common.collect.ImmutableList;

/**
 * A registry of UpgradeListeners.
 */
public interface UpgradeListenerRegistry {


  /**
   * Adds zero or more UpgradeListeners to the given builder.
   */
  void addListeners(ImmutableList.Builder<UpgradeListener> builder);
}

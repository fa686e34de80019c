/*
 * Runs every registered action, in registration order, each time any cluster message reaches this
 * listener; the message object and the sender are ignored.
 */
package com.elnovio.pl.system.database.upgrade.rolling;

import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.ClusterMessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This listener runs the registered actions when a rolling upgrade process completed message is received
 */
public class RollingUpgradeProcessCompletedListener implements ClusterMessageListener {
  /**
   * Copy-on-write lets actions be added or removed while receive iterates, without
   * ConcurrentModificationException.
   */
  private final List<Runnable> _actions = new CopyOnWriteArrayList<>();

  public void addActionOnComplete(Runnable action) {
    _actions.add(action);
  }

  public void removeActionOnComplete(Runnable action) {
    _actions.remove(action);
  }

  @Override
  public void receive(Object object, ClusterMember source) {
    for (Runnable action : _actions) {
      action.run();
    }
  }
}

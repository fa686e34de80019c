/*
 * Contract for cluster locks: try to obtain, check, or release a named lock, and find the address
 * of the node holding it.
 */
package com.elnovio.pl.system.cluster;

import com.elnovio.pl.system.dependency.Startable;

import org.jgroups.Address;

/**
 * Grants distributed locks to server nodes.
 */
public interface DistributedLockManager extends Startable {
  boolean tryToObtainLock(DistributedLock lock);
  boolean hasLock(DistributedLock lock);
  void releaseLock(DistributedLock lock);
  Address getLockHolderAddress(DistributedLock lock);
}

package com.elnovio.pl.system.cluster;

import java.util.HashMap;

/**
 * Represents declaration of a distributed lock.
 * <p/>
 * To add new lock, create its public static definition below, and pass it on lock acquire.
 */
public class DistributedLock {
  /**
   * Must be declared before the lock constants. Static initializers run in textual order, and each
   * constructor call adds to this map.
   */
  private static HashMap _lockMap = new HashMap();

  public static DistributedLock SINGLETON_LOCK = new DistributedLock("Singleton");
  public static DistributedLock UPGRADE_LOCK = new DistributedLock("Upgrade");
  public static DistributedLock STAGING_TABLE_LOCK = new DistributedLock("StagingTable");
  public static DistributedLock RUNLEVEL_LOCK = new DistributedLock("Runlevel");

  private String _name;

  private DistributedLock(String name) {
    _name = name;
    _lockMap.put(name, this);
  }

  public String getName() {
    return _name;
  }

  /**
   * Returns null for a name no lock was declared with.
   */
  public static DistributedLock getLockByName(String name) {
    return (DistributedLock) _lockMap.get(name);
  }

  /**
   * Equality and hash depend only on the name.
   */
  public int hashCode() {
    return _name.hashCode();
  }

  public boolean equals(Object obj) {
    return _name.equals(((DistributedLock) obj).getName());
  }
}

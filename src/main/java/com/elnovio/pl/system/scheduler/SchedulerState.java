package com.elnovio.pl.system.scheduler;

/**
 * Core scheduler can be in the following states
 */
public enum SchedulerState {
  /** Scheduler functionality is disabled and is not running on the current cluster node */
  DISABLED,
  /** Scheduler is suspended */
  SUSPENDED,
  /** The current node is active and is the controller node */
  ACTIVE,
  /** The current node is in passive mode and the role of the controller node is taken by another node, which is active */
  PASSIVE
}

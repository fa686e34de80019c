/*
 * Contract for the component that owns and controls message destinations across a cluster. It lets
 * callers query owners and status, and suspend, resume, restart or stop destinations, either in
 * both directions or in one MessageProcessingDirection. It also lists in-flight message ids,
 * reports counts, statistics and per-subsystem status, and waits on named barriers. It joins the
 * startable, distributed-component and planned-shutdown lifecycles.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.pl.system.cluster.DistributedComponent;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.server.PlannedShutdownSupport;

import gw.api.admin.DestinationMessageStatistics;
import gw.api.admin.MessageDestinationInfo;
import gw.api.messaging.MessageProcessingDirection;
import gw.util.Pair;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import typekey.MessageDestinationStatus;

public interface DestinationManager extends Startable, DistributedComponent, PlannedShutdownSupport {
  public boolean isRunning();
  public String getDestinationOwner(int destID);
  public boolean isSuspended(int destinationID, MessageProcessingDirection direction);
  public boolean isResumed(int destinationID, MessageProcessingDirection direction);
  public boolean suspendDestination(int destID);
  public boolean suspendDestination(int destID, MessageProcessingDirection direction);
  public boolean resumeDestination(int destID);
  public boolean resumeDestination(int destID, MessageProcessingDirection direction);
  public void restartDestination(int destID);
  /**
   * Variant of restart bounded by a timeout in the given unit.
   */
  public void restartDestination(int destID, long timeout, TimeUnit unit);
  public void notifyDestination(int destID);
  public boolean stopDestination(int destID, long timeout, TimeUnit unit);
  public Collection<Long> inflightMessages(int destID);
  public void restartMessagingEngine();
  /**
   * DestinationManagerMBean reads the first value as destinations owned and the second as
   * destinations running.
   */
  public Pair<Integer, Integer> computeDestinationCounts();
  public void flushMessageDestinations(final long timeout, final TimeUnit units);
  public MessageDestinationStatus getDestinationStatus(int destinationID);
  public DestinationMessageStatistics getDestinationMessageStatisticsForDestination(int destinationID);
  public Collection<MessageDestinationInfo> getDestinationInfo();
  public Collection<MessageDestinationInfo> getDestinationInfo(long timeout, TimeUnit unit);
  public Map<Integer, String> getDestinationsStatus(String subsystemName);
  public void waitForBarrier(String barrierName);
}

/*
 * Acts as a Scheduler that never runs batch processes. One shared instance reports the DISABLED
 * state, answers read-only queries with placeholder values, and rejects scheduling and
 * suspend/resume calls with an IllegalStateException. Cluster component queries return nothing,
 * while planned-shutdown requests are still tracked through a PlannedShutdownState.
 */
package com.elnovio.pl.system.scheduler;

import com.google.common.util.concurrent.ListenableFuture;
import com.elnovio.pl.system.cluster.ComponentInfoSearchCriteria;
import com.elnovio.pl.system.server.PlannedShutdownState;

import gw.api.locale.DisplayKey;
import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentType;
import gw.api.system.server.ShutdownOptions;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import typekey.BatchProcessType;

/**
 * Represents a dummy scheduler, which can never be started and never actually runs. Most operations
 * will throw an IllegalStateException.
 *
 */
public class DisabledScheduler implements Scheduler
{

  /**
   * Eagerly created singleton. The private constructor keeps it the only instance, so its shutdown
   * state is shared by all callers.
   */
  private static final DisabledScheduler INSTANCE = new DisabledScheduler();

  public static DisabledScheduler getInstance()
  {
    return INSTANCE;
  }

  /**
   * Holds the planned-shutdown bookkeeping behind the four shutdown methods at the end of the
   * class.
   */
  private final PlannedShutdownState _plannedShutdown = new PlannedShutdownState();

  private DisabledScheduler()
  {
  }

  @Override
  public void startSchedule( BatchProcessType jobType, String[] schedule )
  {
    throw schedulerDisabled();
  }

  @Override
  public void startSchedule( BatchProcessType jobType, String schedule )
  {
    throw schedulerDisabled();
  }

  @Override
  public void startSchedule( BatchProcessType pProcessType )
  {
    throw schedulerDisabled();
  }

  @Override
  public void stopSchedule( BatchProcessType pProcessType )
  {
    throw schedulerDisabled();
  }

  @Override
  public void syncScheduleWithConfiguration( BatchProcessType type )
  {
    throw schedulerDisabled();
  }

  @Override
  public String getSchedule( BatchProcessType jobType )
  {
    // Returns the localized not-started message instead of a schedule expression, so callers that
    // display schedules get readable text rather than an exception.
    return getScheduleFromConfiguration( jobType );
  }

  @Override
  public String getScheduleFromConfiguration( BatchProcessType jobType )
  {
    return DisplayKey.get( "Java.Scheduler.NotStarted" );
  }

  @Override
  public Date getEarliestNextExecution( BatchProcessType bType )
  {
    // No execution is ever planned, so there is no next time and callers receive null.
    return null;
  }

  @Override
  public void suspend()
  {
    throw schedulerDisabled();
  }

  @Override
  public void resume()
  {
    throw schedulerDisabled();
  }

  @Override
  public SchedulerState getState()
  {
    return SchedulerState.DISABLED;
  }

  /**
   * Starting and stopping succeed without any effect, unlike the scheduling operations, which
   * throw.
   */
  public void start() throws Exception
  {
    // nothing to do
  }

  public void stop() throws Exception
  {
    // nothing to do
  }

  /**
   * Throws the exception itself instead of returning it, so the throw at each call site is never
   * reached. The message is the same localized text that getSchedule returns.
   */
  private IllegalStateException schedulerDisabled()
  {
    throw new IllegalStateException( DisplayKey.get( "Java.Scheduler.NotStarted" ) );
  }

  @Override
  public List<ComponentInfo> getComponents( ComponentInfoSearchCriteria searchCriteria )
  {
    return Collections.emptyList();
  }

  /**
   * Failover and transfer requests report false, consistent with getComponents returning no
   * components.
   */
  @Override
  public boolean completeFailedFailover( ComponentType componentType, String componentUniqueId )
  {
    return false;
  }

  @Override
  public boolean requestComponentTransfer( ComponentType componentType, String componentInstanceUniqueId, String newOwner )
  {
    return false;
  }

  @Override
  public void nodeFailed( String serverId )
  {

  }

  @Override
  public ListenableFuture<Boolean> scheduleShutdown( ShutdownOptions shutdownOptions )
  {
    // Shutdown requests are tracked even though no jobs run. The returned future comes straight
    // from the shared shutdown state.
    return _plannedShutdown.scheduleShutdown( shutdownOptions, true, null );
  }

  @Override
  public void cancelShutdown()
  {
    _plannedShutdown.cancelShutdown( null );
  }

  @Override
  public boolean isReadyForShutdown()
  {
    return _plannedShutdown.isReadyForShutdown();
  }

  @Override
  public boolean isPlannedShutdownScheduled()
  {
    return _plannedShutdown.isPlannedShutdownScheduled();
  }
}

/*
 * Gives a Scheduler whose every method here passes its arguments unchanged to delegate() and
 * returns that object's result or exception. A subclass supplies only delegate() and overrides the
 * few calls it needs to change, as SchedulerConfigurator does for start. Because delegate() is
 * called again on each forwarded call, a subclass that swaps the object it returns changes the
 * target for all later calls without rebuilding the wrapper.
 */
package com.elnovio.pl.system.scheduler;

import com.google.common.collect.ForwardingObject;
import com.google.common.util.concurrent.ListenableFuture;
import com.elnovio.pl.system.cluster.ComponentInfoSearchCriteria;

import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentType;
import gw.api.system.server.ShutdownOptions;

import java.util.Date;
import java.util.List;

import typekey.BatchProcessType;

/**
 * Implements standard forwarding for a {@link Scheduler}.
 */
abstract class ForwardingScheduler extends ForwardingObject implements Scheduler {

  /**
   * The array form is forwarded as the same array reference, not copied.
   */
  @Override
  public void startSchedule(BatchProcessType process, String[] cronExpressions) {
    delegate().startSchedule(process, cronExpressions);
  }

  @Override
  public void startSchedule(BatchProcessType process, String cronExpression) {
    delegate().startSchedule(process, cronExpression);
  }

  @Override
  public void startSchedule(BatchProcessType process) {
    delegate().startSchedule(process);
  }

  @Override
  public void stopSchedule(BatchProcessType process) {
    delegate().stopSchedule(process);
  }

  @Override
  public void syncScheduleWithConfiguration(BatchProcessType process) {
    delegate().syncScheduleWithConfiguration(process);
  }

  @Override
  public String getSchedule(BatchProcessType process) {
    return delegate().getSchedule(process);
  }

  @Override
  public String getScheduleFromConfiguration(BatchProcessType process) {
    return delegate().getScheduleFromConfiguration(process);
  }

  @Override
  public Date getEarliestNextExecution(BatchProcessType bType) {
    return delegate().getEarliestNextExecution(bType);
  }

  @Override
  public void suspend() {
    delegate().suspend();
  }

  @Override
  public void resume() {
    delegate().resume();
  }

  @Override
  public SchedulerState getState() {
    return delegate().getState();
  }

  /**
   * Checked exceptions from the delegate's start propagate unchanged to the caller.
   */
  @Override
  public void start() throws Exception {
    delegate().start();
  }

  @Override
  public void stop() throws Exception {
    delegate().stop();
  }

  @Override
  public List<ComponentInfo> getComponents(ComponentInfoSearchCriteria criteria) {
    return delegate().getComponents(criteria);
  }

  @Override
  public boolean completeFailedFailover(ComponentType component, String target) {
    return delegate().completeFailedFailover(component, target);
  }

  @Override
  public boolean requestComponentTransfer(ComponentType component, String source, String target) {
    return delegate().requestComponentTransfer(component, source, target);
  }

  @Override
  public void nodeFailed(String serverId) {
    delegate().nodeFailed(serverId);
  }

  /**
   * Returns the delegate's future itself, so completion and cancellation act on the delegate's
   * shutdown.
   */
  @Override
  public ListenableFuture<Boolean> scheduleShutdown(ShutdownOptions options) {
    return delegate().scheduleShutdown(options);
  }

  @Override
  public void cancelShutdown() {
    delegate().cancelShutdown();
  }

  @Override
  public boolean isReadyForShutdown() {
    return delegate().isReadyForShutdown();
  }

  @Override
  public boolean isPlannedShutdownScheduled() {
    return delegate().isPlannedShutdownScheduled();
  }

  /**
   * Narrows ForwardingObject's delegate() to Scheduler so the forwarding calls type-check; it must
   * not return null, or every forwarded call fails.
   */
  @Override
  protected abstract Scheduler delegate();
}

package com.elnovio.pl.system.server;

import com.google.common.util.concurrent.ListenableFuture;

import gw.api.system.server.ShutdownOptions;

/**
 * Marks a class that supports a process of preparing the server for the planned shutdown.
 */
public interface PlannedShutdownSupport
{
  /**
   * Prepares for server shutdown.
   *
   * @param plannedShutdownScheduled options that specify when and how to schedule the shutdown.
   * @return {@link java.util.concurrent.Future}, the {@link java.util.concurrent.Future#get()} invocation returns
   * {@code true} if the server is ready for shutdown and {@code false} if the shutdown has been canceled.
   */
  ListenableFuture<Boolean> scheduleShutdown(ShutdownOptions plannedShutdownScheduled);

  /**
   * Cancels preparation for server shutdown.
   */
  void cancelShutdown();

  /**
   * Whether the server is ready for shutdown.
   *
   * @return true if the server is ready for shutdown.
   */
  boolean isReadyForShutdown();

  /**
   * Whether a shutdown is scheduled.
   *
   * @return true if a shutdown is scheduled.
   */
  boolean isPlannedShutdownScheduled();
}

/*
 * Declares the contract for scheduling, cancelling and querying a planned shutdown, either for a
 * named node or without a node argument. It also declares hooks for users logging out and for
 * readiness to shut down, and extends Startable.
 */
package com.elnovio.pl.system.server;

import com.elnovio.pl.system.dependency.Startable;

import gw.api.system.cluster.NodePlannedShutdownStatus;
import gw.api.system.server.ShutdownOptions;

public interface PlannedShutdownManager extends Startable {

  boolean scheduleShutdown(String nodeName, ShutdownOptions options) throws Exception;

  boolean cancelShutdown(String nodeName) throws Exception;

  NodePlannedShutdownStatus getStatus(String nodeName) throws Exception;

  boolean scheduleShutdown(final ShutdownOptions options) throws Exception;

  boolean cancelShutdown() throws Exception;

  NodePlannedShutdownStatus getStatus() throws Exception;

  void allUsersLoggedOutFromCurrentServer();

  ShutdownOptions getPlannedShutdownOptionsForCurrentServer();

  boolean isPlannedShutdownScheduled();

  boolean isReadyForShutdown();
}

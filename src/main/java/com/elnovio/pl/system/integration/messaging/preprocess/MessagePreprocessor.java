package com.elnovio.pl.system.integration.messaging.preprocess;

import com.elnovio.pl.system.cluster.DistributedComponent;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.server.PlannedShutdownSupport;

/**
 * MessagePreprocessor is a distributed component that preprocesses
 * messages from the outbound queue.
 */
public interface MessagePreprocessor extends Startable, DistributedComponent, PlannedShutdownSupport {

  /**
   * Returns {@code true} if there is at least one thread processing messages
   * at the time of the call.
   */
  boolean isRunning();

  /**
   * Starts processing on both threads and nodes.
   */
  @SuppressWarnings("UnusedDeclaration")
  void startAllNodes(int destId);

  /**
   * Shutdown gracefully specified destination on all nodes.
   */
  @SuppressWarnings("UnusedDeclaration")
  void stopAllNodes(int destId);

  /**
   * Stops processing on all nodes for all destinations.
   */
  void stopAllNodes();
}

package com.elnovio.pl.system.integration.messaging.preprocess;

import com.elnovio.pl.system.integration.messaging.dispatch.lease.PreprocessorLeaseSpec;
import com.elnovio.pl.system.lease.LeaseId;

import java.util.Collection;

/**
 * A Preprocessor manager is responsible for starting and stopping of destination message request preprocessor-s.
 */
public interface PreprocessorInternal extends com.elnovio.pl.system.integration.messaging.preprocess.MessagePreprocessor {

  /**
   * Finish all leases for this node/server (ID).
   */
  void cleanup();

  /**
   * Get a description of all running nodes.
   *
   * @return a collection of node descriptions
   */
  Collection<PreprocessorLeaseSpec> getRunningNodeDescriptors();

  /**
   * Get all of the currently running nodes.
   *
   * @return a collection of nodes
   */
  Collection<PreprocessorNode> getRunningNodes();

  /**
   * Gets all currently running leases.
   */
  Collection<LeaseId> getRunningLeases();


  /**
   * Returns the statistics MBean.
   */
  PreprocessorMBean statistics();

  /**
   * Resets the statistics on this server
   */
  void resetStatistics();

  /**
   * Call this to begin an orphan lease cleanup
   */
  void cleanupOrphanLeases();

  /**
   * Returns a snapshot of every node's status as JSON
   */
  String nodeStatusJson();
}

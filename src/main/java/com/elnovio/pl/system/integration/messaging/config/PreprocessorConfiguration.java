package com.elnovio.pl.system.integration.messaging.config;

import java.util.Collection;

/**
 * Returns configuration for preprocessor distributedMessageProcessing nodes, if any.
 */
public interface PreprocessorConfiguration {

  /**
   * Returns the configuration for the destination with the given ID, if defined.
   */
  PreprocessorNodeConfig getNodeConfig( int destId );

  /**
   * Returns the list of configured destinations:
   * only destinations with distributedMessageProcessing enable="true"
   */
  Collection<Integer> getValidDestinations();
}

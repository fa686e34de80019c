package com.elnovio.pl.system.integration.messaging.config;

import java.util.Map;

/**
 * Provides an accessor for the PreprocessorConfiguration that's not exposed
 * through the interface.
 */
public interface PreprocessorConfigInternal {
  /**
   * @return all configured preprocessor nodes, keyed by destination ID.
   */
  Map<Integer, PreprocessorNodeConfig> getAllConfiguredNodes();
}

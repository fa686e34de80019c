package com.elnovio.pl.system.integration.inbound.config;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.integration.inbound.config.assembler.InboundIntegrationAssembly;

/**
 * Encapsulates the configuration of Inbound.
 */
public interface InboundIntegrationConfig extends Startable {
  /**
   * Returns a representation of the configuration parsed from the config file.
   * The result is represented by an Java object, not nodes.
   * @return A representation of Inbound Integration specific settings from the config file
   */
  public InboundIntegrationAssembly getConfig();
}

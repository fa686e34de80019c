/*
 * Holds the parsed inbound integration configuration, and init registers a new instance with
 * PLDependencies. Until start runs, getConfig returns an empty assembly. start reads the file
 * named by the config resource key, parses it and replaces the assembly, while stop swaps in a
 * fresh empty one. A parse failure leaves start as a RuntimeException and keeps the previous
 * assembly, since the field is assigned only after parsing and assembly finish.
 */
package com.elnovio.pl.system.integration.inbound.config.internal;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.inbound.config.InboundIntegrationConfig;
import com.elnovio.pl.system.integration.inbound.config.assembler.InboundIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.parser.InboundIntegrationParser;

import gw.internal.schema.gw.xsd.config.inbound_integration_config.Integration;

import java.io.File;

public class InboundIntegrationConfigImpl implements InboundIntegrationConfig {
  private InboundIntegrationAssembly config;

  protected InboundIntegrationConfigImpl() {
    config = new InboundIntegrationAssembly();
  }

  public synchronized static void init() {
    PLDependencies.setIntegrationConfig(new InboundIntegrationConfigImpl());
  }

  public void start() throws Exception {
    parseconfig();
  }

  public void stop() throws Exception {
    config = new InboundIntegrationAssembly();
  }

  private void parseconfig() {
    File integrationConfigFile = PLConfigResourceKeys.INTEGRATION_CONFIG_XML.getFile();
    Integration cfg = InboundIntegrationParser.parseConfig(integrationConfigFile);
    config = InboundIntegrationParser.assembleConfig(cfg);
  }

  public InboundIntegrationAssembly getConfig() {
    return config;
  }
}

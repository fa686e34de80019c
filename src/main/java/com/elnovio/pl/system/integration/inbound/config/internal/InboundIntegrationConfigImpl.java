/*
 * Loads the inbound integration XML configuration and holds the assembled result for the rest of
 * the system. init() registers a fresh instance in PLDependencies. start() reads the file, fills
 * in external property values, parses it and assembles it. stop() swaps the held assembly for an
 * empty one, so getConfig() returns an empty assembly before start() and after stop().
 */
package com.elnovio.pl.system.integration.inbound.config.internal;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutorImpl;
import com.elnovio.pl.external.configuration.XmlPropertyFileSubstitutor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.inbound.config.InboundIntegrationConfig;
import com.elnovio.pl.system.integration.inbound.config.assembler.InboundIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.parser.InboundIntegrationParser;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.xsd.config.inbound_integration_config.Integration;

import java.io.File;
import java.io.InputStream;

/**
 * A class for loading integration.xml configuration for Inbound Integration
 */
public class InboundIntegrationConfigImpl implements InboundIntegrationConfig {

  /**
   * Starts empty so that getConfig() never returns null, even before start() has run.
   */
  private InboundIntegrationAssembly config=new InboundIntegrationAssembly();


  /**
   * Constructor. Use static method init() to get an instance
   * @see #init()
   */
  protected InboundIntegrationConfigImpl() {}


  /**
   * Initialize the class and thread safely set the standard instance in the dependencies.
   */
  public static synchronized void init() {
    // Each call replaces the registered instance with a new, unstarted one whose config is still
    // empty.
    PLDependencies.setIntegrationConfig(new InboundIntegrationConfigImpl());
  }


  @Override
  public void start() throws Exception {
    parseconfig();
  }

  @Override
  public void stop() throws Exception {
    config = new InboundIntegrationAssembly();
  }



  private void parseconfig() {
    File integrationConfigFile = PLConfigResourceKeys.INTEGRATION_CONFIG_XML.getFile();
    PLLoggerCategory.CONFIG.info("Parsing " + integrationConfigFile);
    // The substitutor hands back the file contents as a stream with external property values
    // filled in, so the parser sees the substituted XML and not the raw file.
    InputStream substitute = ExternalPropertySubstitutorImpl.getInstance().substitute(integrationConfigFile, XmlPropertyFileSubstitutor.INBOUND_INTEGRATION_XML_SUBSTITUTOR);
    Integration cfg = InboundIntegrationParser.parseConfig(substitute, integrationConfigFile.getAbsolutePath());
    // The held config is only replaced once parsing and assembly both succeed; a parse failure
    // propagates as a RuntimeException and leaves the previous assembly in place.
    config = InboundIntegrationParser.assembleConfig(cfg);
  }

  
  @Override
  public InboundIntegrationAssembly getConfig() {
    return config;

  }
}

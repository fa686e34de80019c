/*
 * Starts or stops a named custom integration work agent from server code. Both public methods
 * first reject calls made before the NODAEMONS runlevel. They then scan the configured custom
 * adapter list for an entry whose name equals the argument, and fetch the agent of that name from
 * the inbound integration service. Starting passes the entry's properties to setup before calling
 * start; stopping only calls stop. Failures inside the lookup or lifecycle calls are logged and
 * rethrown as GWLifecycleException, while an unmatched name is only logged as not found and the
 * call returns normally.
 */
package gw.api.integration.inbound;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.inbound.config.assembler.CustomIntegrationAssembly;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.system.server.Runlevel;
import gw.pl.exception.GWLifecycleException;

import java.util.List;

import org.slf4j.Logger;

/**
 * This class is an API wrapper into non-API functionality that allows for the
 * starting and stopping of Custom Integration Work Agents from internal code.
 */

public class CustomWorkAgent {
  private static Logger log = PLLoggerCategory.INTEGRATION_CUSTOM;

  public static String GW_INBOUND_INTEGRATION_CUSTOM_GOSU_WORK_AGENT = "gw.inbound.integration.custom.gosu.work.agent";
  public static String GW_INBOUND_INTEGRATION_CUSTOM_JAVA_WORK_AGENT = "gw.inbound.integration.custom.java.work.agent";

  /**
   * Starts the given named Custom Integration Work Agent
   * @param name The name of the Custom Integration
   * @throws GWLifecycleException Any problem that occurs
   */
  public static void startCustomWorkAgent( String name ) throws GWLifecycleException {
    checkRunLevel();

    List<CustomIntegrationAssembly>
      customIntegrationAssemblies =
      PLDependencies.getIntegrationConfig().getConfig().get_customadapters();

    WorkAgent wa = null;
    CustomIntegrationAssembly config = null;
    try {
      for ( CustomIntegrationAssembly custom : customIntegrationAssemblies ) {
        // Entries with a null name are skipped rather than compared; the first match ends the loop
        // even when the service returns no agent for it.
        if ( custom.get_name() != null && custom.get_name().equals( name ) ) {
          config = custom;
          try {
            wa = PLDependencies.getInboundIntegrationService().getWorkAgentService( name );
          }
          catch ( Exception e ) {
            // The outer catch turns this into a GWLifecycleException whose message is this text.
            throw new RuntimeException( "Inbound Service " + name + " Unavailable", e );
          }
          break;
        }
      }
      if ( wa != null ) {
        log.info( "{} agent: {}", name, wa );
        // config is non-null here because wa is assigned only after config is set; setup must come
        // before start so the agent runs with its configured properties.
        wa.setup( config.get_properties() );
        log.info( "{} agent setup: {}", name, config.get_properties() );
        wa.start();
        log.info( "{} agent: {} started", name, wa );
        return;
      }
    }
    catch ( Exception e ) {
      log.error( "Problem with Custom Work Agent: {}", name );
      log.error( "startCustomWorkAgent", e );
      // The exception's message becomes the GWLifecycleException message, and the stack trace
      // reaches only the log.
      throw new GWLifecycleException(e.getLocalizedMessage());
    }
    // Reached when no entry has this name or the matching agent is null; nothing is thrown.
    log.error( "Custom Work Agent: {} not found", name );
  }

  /**
   * Stops the given named Custom Integration Work Agent
   * @param name The name of the Custom Integration
   * @throws GWLifecycleException Any problem that occurs
   */
  public static void stopCustomWorkAgent( String name ) throws GWLifecycleException {
    checkRunLevel();
    try {
      List<CustomIntegrationAssembly>
        customIntegrationAssemblies =
        PLDependencies.getIntegrationConfig().getConfig().get_customadapters();

      for ( CustomIntegrationAssembly custom : customIntegrationAssemblies ) {
        // Unlike start, a match whose agent is null does not end the loop, so later entries with
        // the same name are still tried.
        if ( custom.get_name() != null && custom.get_name().equals( name ) ) {
          WorkAgent wa = PLDependencies.getInboundIntegrationService().getWorkAgentService( name );
          if ( wa != null ) {
            log.info( "{} agent: {}", name, wa );
            wa.stop();
            log.info( "{} agent: {} stopped", name, wa );
            return;
          }
        }
      }
    }
    catch ( Exception e ) {
      log.error( "stopCustomWorkAgent", e );
      throw new GWLifecycleException(e.getLocalizedMessage());
    }
    log.error( "Custom Work Agent: {} not found", name );
  }

  private static void checkRunLevel() {
    // Runlevels earlier than NODAEMONS fail, and NODAEMONS or later pass; it runs outside the try
    // blocks, so callers get IllegalStateException rather than GWLifecycleException.
    if ( Runlevel.getCurrent().isEarlier( Runlevel.NODAEMONS ) ) {
      throw new IllegalStateException( "Work Agents are only available at runlevel DAEMONS" );
    }
  }
}

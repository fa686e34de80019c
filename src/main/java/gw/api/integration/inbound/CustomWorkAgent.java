/*
 * Starts or stops a named custom inbound work agent. Both public methods first require the server
 * run level to have reached NODAEMONS. They then scan the integration config's custom adapters for
 * an entry with a matching name and ask the inbound integration service for the work agent
 * registered under that name. Start passes the matched adapter's properties to setup and then
 * calls start; stop only calls stop. Exceptions become GWLifecycleException, while a name with no
 * usable agent is only logged as an error.
 */
package gw.api.integration.inbound;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.inbound.config.assembler.CustomIntegrationAssembly;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;

import gw.api.system.server.Runlevel;
import gw.pl.exception.GWLifecycleException;

import java.util.List;

import org.slf4j.Logger;

public class CustomWorkAgent {
  private static Logger log = PLLoggerCategory.INTEGRATION_CUSTOM;
  public static String GW_INBOUND_INTEGRATION_CUSTOM_GOSU_WORK_AGENT = "gw.inbound.integration.custom.gosu.work.agent";
  public static String GW_INBOUND_INTEGRATION_CUSTOM_JAVA_WORK_AGENT = "gw.inbound.integration.custom.java.work.agent";

  public static void startCustomWorkAgent(String name) throws GWLifecycleException {
    checkRunLevel();
    List<CustomIntegrationAssembly> customIntegrationAssemblies = PLDependencies.getIntegrationConfig().getConfig().get_customadapters();
    WorkAgent wa = null;
    CustomIntegrationAssembly config = null;
    try {
      for(CustomIntegrationAssembly custom : customIntegrationAssemblies) {
        // Names are compared exactly and case-sensitively, adapters with a null name are skipped,
        // and the first match ends the loop.
        if(custom.get_name() != null && custom.get_name().equals(name)) {
          config = custom;
          try {
            wa = PLDependencies.getInboundIntegrationService().getWorkAgentService(name);
          } catch (Exception e) {
            // This wrapped exception is caught by the outer catch below and rethrown as a
            // GWLifecycleException carrying its localized message.
            throw new RuntimeException("Inbound Service " + name + " Unavailable", e);
          }
          break;
        }
      }

      if(wa != null) {
        log.info("{} agent: {}", name, wa);
        // setup runs before start so the agent is configured from the matched adapter's properties
        // before it begins work.
        wa.setup(config.get_properties());
        log.info("{} agent setup: {}" , name, config.get_properties());
        wa.start();
        log.info("{} agent: {} {}", name,wa,"started");
        return;
      }
    } catch (Exception e) {
      log.error("Problem with Custom Work Agent: {}", name);
      log.error("startCustomWorkAgent", e);
      throw new GWLifecycleException(e.getLocalizedMessage());
    }
    // Reached when no adapter name matches or the service returned null; the method returns
    // normally without throwing.
    log.error("Custom Work Agent: {} not found",name);
  }

  public static void stopCustomWorkAgent(String name) throws GWLifecycleException {
    checkRunLevel();
    try {
      List<CustomIntegrationAssembly> customIntegrationAssemblies = PLDependencies.getIntegrationConfig().getConfig().get_customadapters();
      WorkAgent wa = null;
      for(CustomIntegrationAssembly custom : customIntegrationAssemblies) {
        if(custom.get_name() != null && custom.get_name().equals(name)) {
          wa = PLDependencies.getInboundIntegrationService().getWorkAgentService(name);
          // A null agent does not end the loop; later adapters are still checked before falling
          // through to the not-found log.
          if(wa != null) {
            log.info("{} agent: {}", name, wa);
            wa.stop();
            log.info("{} agent: {} {}", name,wa,"stopped");
            return;
          }
        }
      }
    } catch (Exception e) {
      log.error("stopCustomWorkAgent", e);
      throw new GWLifecycleException(e.getLocalizedMessage());
    }
    log.error("Custom Work Agent: {} not found",name);
  }

  private static void checkRunLevel() {
    // Throws IllegalStateException for any run level earlier than NODAEMONS, before any
    // configuration is read.
    if(InitTab.getInstance().getRunLevelNoLock().isEarlier(Runlevel.NODAEMONS)) {
      throw new IllegalStateException("Work Agents are only available at runlevel DAEMONS");
    }
  }


}

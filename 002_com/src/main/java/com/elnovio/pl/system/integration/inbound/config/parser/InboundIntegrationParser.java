/*
 * Turns the inbound integration XML into an InboundIntegrationAssembly. parseConfig loads the file
 * into schema objects and logs any failure before rethrowing it unchecked. assembleConfig then
 * walks the thread pools and the integrations, skipping entries that are disabled or whose env
 * does not match the running environment. Each kept integration gets its type-specific settings,
 * is added to the matching adapter list, and then receives the common settings.
 */
package com.elnovio.pl.system.integration.inbound.config.parser;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.inbound.config.assembler.AbstractIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.CustomIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.DbIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.FileIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.InboundIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.JMSIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.ThreadPoolAssembly;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.internal.schema.gw.xsd.config.inbound_integration_config.CustomIntegration;
import gw.internal.schema.gw.xsd.config.inbound_integration_config.DbIntegration;
import gw.internal.schema.gw.xsd.config.inbound_integration_config.FileIntegration;
import gw.internal.schema.gw.xsd.config.inbound_integration_config.InboundIntegration;
import gw.internal.schema.gw.xsd.config.inbound_integration_config.Integration;
import gw.internal.schema.gw.xsd.config.inbound_integration_config.JmsIntegration;
import gw.internal.schema.gw.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Parameters;
import gw.internal.schema.gw.xsd.config.inbound_integration_config.anonymous.elements.IntegrationConfig_Threadpools_Threadpool;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;

/**
 * InboundIntegrationParser parses the Inbound Integration configuration file and assembles the parsed config
 * into thread pool and integration assemblies.
 */
public class InboundIntegrationParser {
  private static Logger log = PLLoggerCategory.CONFIG;

  public static Integration parseConfig(File path) {
    log.info("Parsing " + path);
    try {
      return Integration.parse(path);
    } catch (Exception e) {
      log.error("Error parsing " + path, e);
      // Wraps any parse or I/O failure so callers need not declare checked exceptions; the cause
      // stays attached.
      throw new RuntimeException(e);
    }
  }

  public static InboundIntegrationAssembly assembleConfig(Integration config) {
    InboundIntegrationAssembly configimpl = new InboundIntegrationAssembly();

    // Threadpools
    List<IntegrationConfig_Threadpools_Threadpool> tps = config.Threadpools().Threadpool();
    for(IntegrationConfig_Threadpools_Threadpool tp : tps){
      String tpName = tp.Name();
      String wjndi = tp.Workmanagerjndi();
      String tptype = tp.Gwthreadpooltype();
      String tpsize = tp.Gwthreadpoolsize();
      String env = tp.Env();

      log.debug("tp: {}, type: {}, size: {}, wmjndi: {}, env: {}", tpName, tptype, tpsize, wjndi, env);
      // Disabled may be absent; null counts as enabled, so only an explicit true drops the pool.
      // matchesEnv on the current environment decides whether the pool's env value applies here.
      if ((tp.Disabled() == null || !tp.Disabled()) && PLDependencies.getEnvironment().matchesEnv(env)) {
        // Each kept pool becomes its own ThreadPoolAssembly, with name, JNDI, type and size stored
        // as given and nulls skipped.
        ThreadPoolAssembly tpc = new ThreadPoolAssembly();
        tpc.setgwthreadpoolname(tpName);
        tpc.setworkmanagerjndi(wjndi);
        tpc.setgwthreadpooltype(tptype);
        tpc.setgwthreadpoolsize(tpsize);

        configimpl.addThreadPool(tpc);
      }
    }

    // Integrations
    List<InboundIntegration> integrations = config.Integrations().InboundIntegration();
    for(InboundIntegration ii : integrations){
      String env = ii.Env();
      log.debug("integration: {} env: {}", ii.Name(), env);
      // Stays null when the integration is skipped or matches none of the four types, and then the
      // common settings block below is not run.
      AbstractIntegrationAssembly current = null;

      if ((ii.Disabled() == null || !ii.Disabled()) && PLDependencies.getEnvironment().matchesEnv(env)) {
        String name = ii.Name();
        String ordered = ii.Ordered();
        String osgi = ii.Osgiservice();
        String poll = ii.Pollinginterval();
        String throttle = ii.Throttleinterval();
        String stoponerr = ii.Stoponerror();
        String transactional = ii.Transactional();
        String threadpool = ii.Threadpool();
        String pluginhandler = ii.Pluginhandler();

        // The four type checks run independently rather than as else-if, so current ends as the
        // assembly of the last check that matches.
        if(ii instanceof FileIntegration){
          FileIntegration fi = (FileIntegration)ii;
          String charset = fi.Charset();
          String createdirs = fi.Createdirectories();
          String incoming = fi.Incoming();
          String processing = fi.Processing();
          String done = fi.Done();
          String err = fi.Error();
          String processingmode = fi.Processingmode();

          log.debug("file_integration: charset: {}, createdirs: {}, incoming: {}, processing: {}, done: {}, err: {}, processingmode: {}",
              charset, createdirs, incoming, processing, done, err, processingmode );

          FileIntegrationAssembly fia = new FileIntegrationAssembly();
          fia.addcharset(charset);
          fia.addcreatedirectories(createdirs);
          fia.addincoming(incoming);
          fia.addprocessing(processing);
          fia.adddone(done);
          fia.adderror(err);
          fia.addprocessingmode(processingmode);
          
          configimpl.addFileAdapter(fia);
          current = fia;
        }

        if(ii instanceof JmsIntegration){
          JmsIntegration jms = (JmsIntegration)ii;
          String cf = jms.Connectionfactoryjndi();
          String d = jms.Destinationjndi();
          // The listener value comes from Pluginhandler, the same element value read above as the
          // common pluginhandler.
          String ml = jms.Pluginhandler();
          String mlt = jms.Messagereceivetimeout();
          String b = jms.Batchlimit();
          String u = jms.User();
          String p = jms.Password();

          // The password is logged only as null or as asterisks, never in clear.
          log.debug("jms_integration: cf: {}, d: {}, ml: {}, mlt: {}, b: {}, u: {}, p: {}", cf, d, ml, mlt, b, u,
              p == null ? null : "******");

          JMSIntegrationAssembly jmsi = new JMSIntegrationAssembly();
          jmsi.addconnectionfactoryjndi(cf);
          jmsi.adddestinationjndi(d);
          jmsi.addmessagelistener(ml);
          jmsi.addmessagereceivetimeout(mlt);
          jmsi.addbatchlimit(b);
          jmsi.adduser(u);
          jmsi.addpassword(p);
          
          configimpl.addJMSAdapter(jmsi);
          current = jmsi;
        }

        if(ii instanceof DbIntegration){
          DbIntegration db = (DbIntegration)ii;
          String ds = db.Datasourcejndi();
          String dp = db.Dbprocessor();
          String dbsel = db.Dbselector();

          log.debug("db_integration: ds: {}, dp: {}, dbsel: {}", ds, dp, dbsel);

          DbIntegrationAssembly dbia = new DbIntegrationAssembly();
          dbia.adddatasourcejndi(ds);
          dbia.adddbprocessor(dp);
          dbia.adddbselector(dbsel);
          
          configimpl.addDBAdapter(dbia);
          current = dbia;
        }

        if(ii instanceof CustomIntegration){
          CustomIntegration ci = (CustomIntegration)ii;
          String wa = ci.Workagentimpl();

          CustomIntegrationAssembly cia = new CustomIntegrationAssembly();
          // Must run before addosgiservice below, which reads the stored agent to decide on
          // wrapping. Parameters are stored under their own keys, without the "gw." prefix.
          cia.addworkagentimpl(wa);
          for(CustomIntegration_Parameters p : ci.Parameters()){
            String k = p.Key();
            String v = p.Value();

            log.debug("custom_integration: k: {}, v: {}", k, v);
            cia.addcustomproperty(k, v);
          }
          //If Gosu or Java, osgiservice has to be set to true
          cia.addosgiservice(osgi);
          // Forces the common addosgiservice call below to pass "true", so it takes the plain
          // branch. For a Java agent configured with "false", the first call moves the agent to
          // the Java key and stores the wrapper in workagentimpl. Without this override, the
          // second call would take the Java branch again and record the wrapper class as the
          // custom agent.
          if(cia.isGosu() || cia.isJava()){
            osgi = "true";
          }

          configimpl.addCustomAdapter(cia);
          current = cia;
        }

        log.debug("base_props ordered: {}, osgi: {}, poll: {}, throttle: {}, stoponerr: {}, transactional: {}, wa: {}",
            ordered, osgi, poll, throttle, stoponerr, transactional);

        if(current != null){
          // Common settings are applied after the type-specific ones. addosgiservice dispatches on
          // the runtime type, so custom integrations reach their override. Null values are
          // skipped, so absent attributes add no keys.
          current.set_name(name);
          current.addordered(ordered);
          current.addosgiservice(osgi);
          current.addpollinginterval(poll);
          current.addthrottleinterval(throttle);
          current.addstoponerror(stoponerr);
          current.addtransactional(transactional);
          current.addthreadpool(threadpool);
          // Also keeps the value in a field for get_pluginhandler, besides storing it in the map.
          current.addpluginhandler(pluginhandler);
        }
      }
    }

    log.debug("parsed config");
    return configimpl;
  }
}

/*
 * Turns the inbound integration XML into an InboundIntegrationAssembly in two steps. parseConfig
 * reads a stream into the generated Integration model. assembleConfig walks its threadpools and
 * then its integrations, and copies each one that is enabled and matches the current environment
 * into assembly objects, all tagged with a server mode string. Element subtypes are told apart by
 * checking type data in a fixed order, and unrecognized subtypes are logged and skipped. Two
 * helpers flatten the key/value lists of custom and JMS integrations into maps and reject
 * duplicate keys.
 */
package com.elnovio.pl.system.integration.inbound.config.parser;

import com.elnovio.execution.Type;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.inbound.config.assembler.AbstractIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.CustomIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.FileIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.InboundIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.JMSIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.ThreadPoolAssembly;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.ServerMode;
import com.elnovio.xsd.config.inbound_integration_config.CustomIntegration;
import com.elnovio.xsd.config.inbound_integration_config.FileIntegration;
import com.elnovio.xsd.config.inbound_integration_config.InboundIntegration;
import com.elnovio.xsd.config.inbound_integration_config.Integration;
import com.elnovio.xsd.config.inbound_integration_config.J2eeManagedThreadpool;
import com.elnovio.xsd.config.inbound_integration_config.JmsIntegration;
import com.elnovio.xsd.config.inbound_integration_config.Threadpool;
import com.elnovio.xsd.config.inbound_integration_config.UnmanagedThreadpoolCached;
import com.elnovio.xsd.config.inbound_integration_config.UnmanagedThreadpoolFixed;
import com.elnovio.xsd.config.inbound_integration_config.UnmanagedThreadpoolForkjoin;
import com.elnovio.xsd.config.inbound_integration_config.UnmanagedThreadpoolSingle;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Parameters;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Parameters_Parameter;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_JndiProperties;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_JndiProperties_JndiProperty;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class InboundIntegrationParser {

  private static Logger log = PLLoggerCategory.CONFIG;

  
  /**
   * The path is only used in log messages. Any parse failure is logged together with it and
   * rethrown wrapped in an unchecked RuntimeException, so callers need not declare checked
   * exceptions.
   */
  public static Integration parseConfig(InputStream inputStream, String path) {

    log.info("Parsing "+path);

    try {
      return Integration.parse(inputStream);
    }
    catch(Exception e) {
      log.error("Error parsing "+path,e);
      throw new RuntimeException(e);
    }
  }


  /**
   * assemble a config object from the parsed Integration
   * @param config the incoming object to wrap based on tag content and attributes
   * @return the assembled configuration
   */
  public static InboundIntegrationAssembly assembleConfig(Integration config) {

    InboundIntegrationAssembly configimpl = new InboundIntegrationAssembly();
    ServerMode serverMode = PLDependencies.getServerMode();
    String serverModeString;
    // Maps the server mode to one of three strings, and any mode that is neither production nor
    // test falls through to "dev". The result is stamped on every threadpool and integration
    // assembled below.
    if (serverMode.isProduction()) {
      serverModeString = "prod";
    }
    else if (serverMode.isTest()) {
      serverModeString = "test";
    }
    else {
      serverModeString = "dev";
    }

    /**
     * Feed in threadpools and "create" corresponding (non exec) objects
     */

    List<Threadpool> tps = config.getThreadpools().getThreadpool();

    // Each threadpool is classified by its XML subtype. Only fixed pools carry a size and only
    // J2EE managed pools carry a JNDI name, so tpSize and jndi stay null for the others.
    for (Threadpool tp : tps) {
      String tpName = tp.getName();
      String env = tp.getEnv();
      BigInteger tpSize = null;
      String jndi = null;
      Type tpType;
      // look at the type to find the correct cast of xml data
      if (UnmanagedThreadpoolForkjoin.asTypeData().isAssignableFrom(tp.get$TypeData())) {
        tpType = Type.FORKJOIN;
      }else if (UnmanagedThreadpoolFixed.asTypeData().isAssignableFrom(tp.get$TypeData())) {
        tpType = Type.FIXED;
        UnmanagedThreadpoolFixed umfTps = tp.cast(UnmanagedThreadpoolFixed.class);
        tpSize = umfTps.getSize();
      }
      else if (UnmanagedThreadpoolCached.asTypeData().isAssignableFrom(tp.get$TypeData())) {
        tpType = Type.CACHED;
      }
      else if (UnmanagedThreadpoolSingle.asTypeData().isAssignableFrom(tp.get$TypeData())) {
        tpType = Type.SINGLE;
      }
      else if (J2eeManagedThreadpool.asTypeData().isAssignableFrom(tp.get$TypeData())) {
        tpType = Type.J2EE_MANAGED;
        J2eeManagedThreadpool jmTps = tp.cast(J2eeManagedThreadpool.class);
        jndi = jmTps.getJndi();
      }
      else {
        // An unknown subtype is skipped with a warning and does not fail the whole load.
        log.warn("Unrecognized threadpool type ignored: {}", tp.get$TypeData().toString());
        continue;
      }
      log.debug("tp: {}, type: {}, size: {}, wmjndi: {}, svrMode: {}, env: {}", tpName, tpType, tpSize, jndi, serverMode, env);
      // A missing disabled attribute counts as enabled, and only an explicit true drops the pool.
      // For example, disabled=null with an env that matchesEnv accepts adds the pool, while
      // disabled=true skips it whatever the env is.
      if (!((tp.getDisabled() != null) && (tp.getDisabled() == true))){
        if ((PLDependencies.getEnvironment()).matchesEnv(env)) {
          ThreadPoolAssembly tpc = new ThreadPoolAssembly();
          tpc.setgwthreadpoolname(tpName);
          tpc.setgwthreadpooltype(tpType);
          // The size is copied as the BigInteger from the XML and is null for every type except
          // fixed.
          tpc.setgwthreadpoolsize(tpSize);
          tpc.setworkmanagerjndi(jndi);
          tpc.setgwservermode(serverModeString);
          configimpl.addThreadPool(tpc);
        }
      }
    }

    /**
     * Feed in inbound integrations and "create" corresponding (non exec) objects
     */

    List<InboundIntegration> integrations = config.getIntegrations().getInboundIntegration();

    // Integrations pass through the same enabled and environment filter as threadpools, then are
    // dispatched on subtype to file, JMS or custom assemblies.
    for (InboundIntegration ii : integrations) {

      String env = ii.getEnv();
      log.debug("integration: {} env: {}", ii.getName(), env);

      // Set by whichever subtype branch matches. An unrecognized subtype continues the loop before
      // the shared attributes below are applied.
      AbstractIntegrationAssembly current = null;

      if (!( ii.getDisabled() != null && ii.getDisabled())) {
        if (PLDependencies.getEnvironment().matchesEnv(env)) {

          /**
           * Load attributes common to all inbound integration
           */
          String name = ii.getName();
          // These common attributes are read before the subtype is known, because every branch has
          // them applied afterwards in the shared block.
          Boolean ordered = ii.getOrdered();
          Boolean osgi = ii.getOsgiservice();
          BigInteger poll = ii.getPollinginterval();
          BigInteger throttle = ii.getThrottleinterval();
          Boolean stoponerr = ii.getStoponerror();
          Boolean transactional = ii.getTransactional();
          String threadpool = ii.getThreadpool();

          // Each subtype branch assigns this, since the only other path leaves the iteration via
          // continue.
          String traceabilityidcreationpoint;
          /**
           * Handle file integrations. The elements they will pass to exec
           */
          if (FileIntegration.asTypeData().isAssignableFrom(ii.get$TypeData())) {
            FileIntegration fi = ii.cast(FileIntegration.class);
            traceabilityidcreationpoint = fi.getTraceabilityidcreationpoint().toString(); //enum to string

            String pluginhandler = fi.getPluginhandler();
            String charset = fi.getCharset();
            Boolean createdirs = fi.getCreatedirectories();
            String incoming = fi.getIncoming();
            String processing = fi.getProcessing();
            String done = fi.getDone();
            String err = fi.getError();

            String processingmode = fi.getProcessingmode().toString(); //enum to string

            log.debug("file_integration: charset: {}, createdirs: {}, incoming: {}, processing: {}, done: {}, err: {}, processingmode: {}",
              charset, createdirs, incoming, processing, done, err, processingmode);

            FileIntegrationAssembly fia = new FileIntegrationAssembly();
            fia.addpluginhandler(pluginhandler);
            fia.addcharset(charset);
            // Boolean attributes are handed to the assembly in their string form, so true becomes
            // "true".
            fia.addcreatedirectories(createdirs.toString());
            fia.addincoming(incoming);
            fia.addprocessing(processing);
            fia.adddone(done);
            fia.adderror(err);
            fia.addprocessingmode(processingmode);

            configimpl.addFileAdapter(fia);
            current = fia;
          }
          /**
           * Handle JMS integrations. The elements they will pass to exec
           */
          else if (JmsIntegration.asTypeData().isAssignableFrom(ii.get$TypeData())) {

            JmsIntegration jms = ii.cast(JmsIntegration.class);
            traceabilityidcreationpoint = jms.getTraceabilityidcreationpoint().toString(); //enum to string

            String pluginhandler = jms.getPluginhandler();
            String cf = jms.getConnectionfactoryjndi();
            String d = jms.getDestinationjndi();
            String ml = jms.getPluginhandler();
            String ds = jms.getDurablesubscription();
            Boolean nl = jms.getNolocal();
            String ms = jms.getMessageselector();
            Long mlt = jms.getMessagereceivetimeout();
            Long b = jms.getBatchlimit();
            String u = jms.getUser();
            String p = jms.getPassword();

            // Gives an empty map when the element or its list is absent. A repeated key throws
            // IllegalArgumentException, which aborts the whole assembly.
            Map<String, String> jp = getJndiProperties(jms);

            // The password is not included in this log line.
            log.debug("jms_integration: cf: {}, d: {}, ml: {}, mlt: {}, b: {}, u: {}, jp: {}", cf, d, ml, mlt, b, u, jp);

            JMSIntegrationAssembly jmsi = new JMSIntegrationAssembly();
            jmsi.addpluginhandler(pluginhandler);
            jmsi.addconnectionfactoryjndi(cf);
            jmsi.adddestinationjndi(d);
            jmsi.adddurablesubscription(ds);
            jmsi.addnolocal(nl.toString());
            jmsi.addmessagelistener(ml);
            jmsi.addmessageselector(ms);
            // The receive timeout and batch limit are stored as decimal strings of their Long
            // values, e.g. 30000 becomes "30000".
            jmsi.addmessagereceivetimeout(mlt.toString());
            jmsi.addbatchlimit(b.toString());
            jmsi.adduser(u);
            jmsi.addpassword(p);
            jmsi.addjndiproperties(jp);

            configimpl.addJMSAdapter(jmsi);
            current = jmsi;

          }
          /**
           * Handle custom integrations. The elements they will pass to exec
           */
          else if (CustomIntegration.asTypeData().isAssignableFrom(ii.get$TypeData())) {

            CustomIntegration ci = ii.cast(CustomIntegration.class);
            traceabilityidcreationpoint = ci.getTraceabilityidcreationpoint().toString(); //enum to string

            String wa = ci.getWorkagentimpl();
            Map<String, String> cp = getCustomParameters(ci);

            log.debug("custom_integration: wa: {}, cp: {}", wa, cp);

            CustomIntegrationAssembly cia = new CustomIntegrationAssembly();
            cia.addworkagentimpl(wa);
            cia.addparameters(cp);
            // Records osgi as read from the XML. When the assembly reports a Gosu or Java work
            // agent, osgi is then forced to true, and the shared block below records that updated
            // value again through addosgiservice.
            cia.addosgiservice(osgi.toString());
            if (cia.isGosu() || cia.isJava()) {
              osgi = true;
            }
            configimpl.addCustomAdapter(cia);
            current = cia;

          }
          else {
            log.warn("Unrecognized integration type ignored: {}", ii.get$TypeData().toString());
            continue;
          }

          log.debug("base_props ordered: {}, osgi: {}, poll: {}, throttle: {}, stoponerr: {}, traceabilityidcreationpoint: {}, transactional: {}, servermode: {}",
            ordered, osgi, poll, throttle, stoponerr, traceabilityidcreationpoint,transactional, serverModeString);

          // Applies the attributes shared by every integration type. Numeric and Boolean values
          // are stored as strings, so a polling interval of 5000 becomes "5000".
          if (current != null) {
            current.set_name(name);
            current.addordered(ordered.toString());
            current.addosgiservice(osgi.toString());
            current.addpollinginterval(poll.toString());
            current.addthrottleinterval(throttle.toString());
            current.addstoponerror(stoponerr.toString());
            current.addtraceabilityidcreationpoint(traceabilityidcreationpoint.toString());
            current.addtransactional(transactional.toString());
            current.addthreadpool(threadpool);
            current.setgwservermode(serverModeString);
          }
        }
      }
    }

    log.debug("parsed config");

    // Returned even when every entry was disabled, filtered out by environment or unrecognized, in
    // which case nothing has been added to it.
    return configimpl;

  }


  /**
   * Gets CustomIntegration_Parameters
   */
  private static Map<String, String> getCustomParameters(CustomIntegration ci) {

    // Either the parameters element or its list may be absent, and both cases give an empty,
    // unmodifiable map.
    CustomIntegration_Parameters parameters = ci.getParameters();
    if (parameters==null) {
      return Collections.emptyMap();
    }

    List<CustomIntegration_Parameters_Parameter> parameter = parameters.getParameter();
    //noinspection VariableNotUsedInsideIf
    if (parameter==null) {
      return Collections.emptyMap();
    }

    // Presized to the list length. put returns the previous value stored for a key, so entries
    // ("a","1") then ("a","2") make the lambda throw "Duplicate key a".
    Map<String, String> map = new HashMap<String, String>(parameter.size());
    parameter.forEach(p -> { if (map.put(p.getKey(), p.getValue()) != null) {throw new IllegalArgumentException("Duplicate key " + p.getKey());}});
    return map;

  }


  /**
   * Gets JmsIntegration_JndiProperties
   */
  private static Map<String, String> getJndiProperties(JmsIntegration jms) {
    // Follows the same rules as getCustomParameters: an absent element or list gives an empty map,
    // and repeated keys throw IllegalArgumentException.
    JmsIntegration_JndiProperties jndiProperties = jms.getJndiProperties();
    if (jndiProperties==null) {
      return Collections.emptyMap();
    }

    List<JmsIntegration_JndiProperties_JndiProperty> jndiProperty = jndiProperties.getJndiProperty();
    //noinspection VariableNotUsedInsideIf
    if (jndiProperty==null) {
      return Collections.emptyMap();
    }

    Map<String, String> map = new HashMap<String, String>(jndiProperty.size());
    jndiProperty.forEach(p -> { if (map.put(p.getKey(), p.getValue()) != null) {throw new IllegalArgumentException("Duplicate key " + p.getKey());}});
    return map;

  }

  
  
  
}

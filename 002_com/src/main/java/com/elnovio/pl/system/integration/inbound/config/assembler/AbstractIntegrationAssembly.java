/*
 * Collects the settings of one inbound integration into a concurrent property map keyed by
 * strings. The constructor seeds the map with the WorkAgent class name under "component.name".
 * Each add or set method then stores its value in one of two ways: putOp stores it under "gw."
 * plus a fixed suffix, and putOpRaw stores it under the exact key given. Both skip null keys and
 * values. get_properties hands out the live map itself, so values added later are visible to
 * whoever already holds it.
 */
package com.elnovio.pl.system.integration.inbound.config.assembler;

import gw.api.integration.inbound.WorkAgent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AbstractIntegrationAssembly {
  private static final String GW_INBOUND_INTEGRATION_CONFIGURED_PID = "gw.inbound.integration.configured.pid";

  protected String _name;
  protected Map<String, Object> props;
  protected String _pluginhandler;

  public AbstractIntegrationAssembly() {
    // ConcurrentHashMap throws on null keys or values; the null checks in putOp and putOpRaw keep
    // such input from reaching it.
    props = new ConcurrentHashMap<String, Object>();
    augmentWA();
  }

  // Always register the component under the WorkAgent type
  private void augmentWA() {
    putOpRaw("component.name", WorkAgent.class.getName());
  }

  protected void putOpRaw(String k, Object v) {
    if (k != null && v != null) {
      props.put(k, v);
    }
  }

  /**
   * Prefixes the key, so set_name("x") stores "gw.name" -> "x"; a null value is skipped and any
   * earlier value under that key stays.
   */
  protected void putOp(String k, Object v) {
    if (k != null && v != null) {
      props.put("gw." + k, v);
    }
  }

  public String get_name() {
    return _name;
  }

  public Map<String, Object> get_properties() {
    return props;
  }

  public String get_pluginhandler() {
    return _pluginhandler;
  }

  public void set_name(String name) {
    _name = name;
    putOp("name", name);
  }

  /**
   * Reads back what addworkagentimpl stored under "gw.workagentimpl", or null if nothing was
   * stored; a subclass overriding addworkagentimpl may have put a different class name there.
   */
  public String getworkagent() {
    return (String) props.get("gw.workagentimpl");
  }

  public void addworkagentimpl(String wa) {
    putOp("workagentimpl", wa);
  }

  public void addosgiservice(String osgi) {
    putOp("osgiservice", osgi);
  }

  public void addpollinginterval(String poll) {
    putOp("pollinginterval", poll);
  }

  public void addthrottleinterval(String t) {
    putOp("throttleinterval", t);
  }

  public void addtransactional(String t) {
    putOp("transactional", t);
  }

  public void addordered(String o) {
    putOp("ordered", o);
  }
  
  public void addthreadpool(String tpname){
    putOp("threadpool", tpname);
  }

  public void addstoponerror(String soe) {
    putOp("stoponerror", soe);
  }

  /**
   * The constant is already the full key, so it goes in without the "gw." prefix.
   */
  public void addconfiguredpid(String pid) {
    putOpRaw(GW_INBOUND_INTEGRATION_CONFIGURED_PID, pid);
  }

  public void addpluginhandler(String plh){
    _pluginhandler = plh;
    putOp("pluginhandler", plh);
  }
}

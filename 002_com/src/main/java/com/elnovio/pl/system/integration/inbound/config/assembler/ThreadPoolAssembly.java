/*
 * Holds one thread pool's settings in a concurrent map seeded with ThreadPool's class name under
 * "component.name". Setters store values under their full "gw." keys and skip nulls;
 * setgwthreadpoolname also keeps the name for get_name. get_properties returns the live map.
 */
package com.elnovio.pl.system.integration.inbound.config.assembler;

import com.elnovio.execution.ThreadPool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Assembled application of ThreadPool configuration.
 */
public class ThreadPoolAssembly {
  private String _name = null;
  private Map<String, Object> props;

  public ThreadPoolAssembly() {
    props = new ConcurrentHashMap<String, Object>();
    augmentTP();
  }

  public String get_name() {
    return _name;
  }

  private void augmentTP() {
    putOp("component.name", ThreadPool.class.getName());
  }
  
  public void setgwthreadpooltype(String val){
    putOp("gw.threadpooltype", val);
  }

  public void setworkmanagerjndi(String val){
    putOp("gw.workmanagerjndi", val);
  }

  public void setgwthreadpoolname(String val){
    _name = val;
    putOp("gw.threadpoolname", val);
  }

  public void setgwthreadpoolsize(String val){
    putOp("gw.threadpoolsize", val);
  }

  /**
   * Unlike the integration assemblies, this adds no prefix; callers pass the full key.
   */
  private void putOp(String k, Object v) {
    if (k != null && v != null) {
      props.put(k, v);
    }
  }

  public Map<String, Object> get_properties() {
    return props;
  }
}

/*
 * Builds thread pools and work agents from property maps and keeps each under a generated id.
 * Thread pools are also indexed by name, so they must be configured before the work agents that
 * name them; a work agent whose pool name is unknown gets no pool. delete removes an entry from
 * both maps.
 */
package com.elnovio.integration.cm;

import com.elnovio.execution.ConfigParameter;
import com.elnovio.execution.ThreadPool;
import com.elnovio.execution.Type;
import com.elnovio.execution.UnmanagedThreadPool;
import com.elnovio.integration.inbound.files.FileAdapter;
import com.elnovio.integration.inbound.jms.JMSAdapter;

import gw.api.integration.inbound.WorkAgent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ConfigAdmin that makes the components in this JVM. A thread pool is made from its type and size;
 * a work agent is made from the class named by its work agent implementation, set up with its
 * properties, and given the thread pool its integration names.
 */
public class ConfigAdminImpl implements ConfigAdmin {

  private final Map<String, Object> _services = new ConcurrentHashMap<>();
  /**
   * Thread pools by their configured name; a later pool with the same name replaces the earlier
   * one here, while both stay in _services.
   */
  private final Map<String, ThreadPool> _threadPools = new ConcurrentHashMap<>();

  @Override
  public String configure(String type, Map<String, Object> props) {
    Object service;
    if (ThreadPool.class.getCanonicalName().equals(type)) {
      service = makeThreadPool(props);
    } else if (WorkAgent.class.getCanonicalName().equals(type)) {
      service = makeWorkAgent(props);
    } else {
      throw new ConfigurationException("Unknown component type " + type);
    }
    // The id is the type name, a dot and a random UUID, so two configurations with the same
    // properties get distinct ids.
    String pid = type + "." + UUID.randomUUID();
    _services.put(pid, service);
    return pid;
  }

  private ThreadPool makeThreadPool(Map<String, Object> props) {
    String name = ConfigParameter.THREADPOOLNAME.prop.get(props);
    // Defaults to CACHED when no type is given; a name that is not a Type constant makes valueOf
    // throw IllegalArgumentException.
    Type type = Type.valueOf(ConfigParameter.THREADPOOLTYPE.prop.get(props));
    if (type == Type.J2EE_MANAGED) {
      throw new ConfigurationException("Thread pool " + name + ": an application server managed thread pool is not available here");
    }
    // Size defaults to "1"; text that is not an integer makes parseInt throw
    // NumberFormatException.
    ThreadPool pool = new UnmanagedThreadPool(name, type, Integer.parseInt(ConfigParameter.THREADPOOLSIZE.prop.get(props)));
    _threadPools.put(name, pool);
    return pool;
  }

  private WorkAgent makeWorkAgent(Map<String, Object> props) {
    String impl = com.elnovio.integration.inbound.util.ConfigParameter.WORKAGENTIMPL.prop.get(props);
    WorkAgent wa;
    try {
      wa = (WorkAgent) Class.forName(impl, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException | RuntimeException e) {
      throw new ConfigurationException("Cannot make work agent " + impl, e);
    }
    wa.setup(props);
    // A missing pool property becomes the text "null", which matches only a pool literally named
    // that, so the agent normally gets no pool.
    ThreadPool pool = _threadPools.get(String.valueOf(props.get(ConfigParameter.THREADPOOL.prop.getName())));
    if (pool != null && wa instanceof FileAdapter) {
      ((FileAdapter) wa).setThreadPool(pool);
    } else if (pool != null && wa instanceof JMSAdapter) {
      ((JMSAdapter) wa).setThreadPool(pool);
    }
    return wa;
  }

  @Override
  public void delete(String pid) {
    Object service = _services.remove(pid);
    if (service instanceof ThreadPool) {
      _threadPools.remove(((ThreadPool) service).name());
    }
  }

  @Override
  public Object getConfiguredService(String pid, String type, int timeout) {
    // Ignores type and timeout and returns at once; an unknown id gives null.
    return _services.get(pid);
  }
}

package com.elnovio.execution;

import com.elnovio.integration.cm.ConfigProperty;

/**
 * Properties of a thread pool, and the name, pool and server mode of an integration.
 */
public enum ConfigParameter {
  NAME("gw.execution.name", null),
  THREADPOOL("gw.execution.threadpool", null),
  SERVERMODE("gw.execution.servermode", "dev"),
  THREADPOOLTYPE("gw.execution.threadpooltype", "CACHED"),
  WORKMANAGERJNDI("gw.execution.workmanagerjndi", null),
  THREADPOOLNAME("gw.execution.threadpoolname", null),
  THREADPOOLSIZE("gw.execution.threadpoolsize", "1");

  public final ConfigProperty prop;

  ConfigParameter(String name, String defaultValue) {
    prop = new ConfigProperty(name, defaultValue);
  }
}

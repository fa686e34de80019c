/*
 * Exposes the server's environment name, server id and batch-server status; the constants name the
 * registry system properties those values are read from.
 */
package com.elnovio.pl.system.service;

public interface GWEnvironment
{

  public static final String ENV_REGISTRY_SYSPROP = "env";
  public static final String ISBATCHSERVER_REGISTRY_SYSPROP = "isbatchserver";
  public static final String ISARCHIVESERVER_REGISTRY_SYSPROP = "isarchiveserver";
  public static final String ARCHIVEDATABASE_REGISTRY_SYSPROP = "archivedatabase";
  public static final String SERVERID_REGISTRY_SYSPROP = "serverid";

  public String getEnv();

  public String getServerId();

  public boolean isBatchServer();
}

/*
 * Names the settings every inbound integration shares, each constant holding a ConfigProperty of
 * its key and default. JMSAdapter reads TRANSACTIONAL to choose a transacted session and
 * STOPONERROR to end receiving after a failed message.
 */
package com.elnovio.integration.inbound.util;

import com.elnovio.integration.cm.ConfigProperty;

/**
 * Properties common to all inbound integrations.
 */
public enum ConfigParameter {
  WORKAGENTIMPL("gw.inbound.integration.workagentimpl", null),
  OSGISERVICE("gw.inbound.integration.osgiservice", "true"),
  POLLINGINTERVAL("gw.inbound.integration.pollinginterval", "60"),
  THROTTLEINTERVAL("gw.inbound.integration.throttleinterval", "0"),
  TRANSACTIONAL("gw.inbound.integration.transactional", "true"),
  ORDERED("gw.inbound.integration.ordered", "true"),
  STOPONERROR("gw.inbound.integration.stoponerror", "false"),
  TRACEABILITYIDCREATIONPOINT("gw.inbound.integration.traceabilityidcreationpoint", null),
  PLUGINHANDLER("gw.inbound.integration.pluginhandler", null);

  public final ConfigProperty prop;

  ConfigParameter(String name, String defaultValue) {
    prop = new ConfigProperty(name, defaultValue);
  }
}

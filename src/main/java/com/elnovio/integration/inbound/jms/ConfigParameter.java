/*
 * Names the settings of the JMS work agent; each constant wraps a ConfigProperty of its key and
 * default, read by JMSAdapter against its setup map.
 */
package com.elnovio.integration.inbound.jms;

import com.elnovio.integration.cm.ConfigProperty;

/**
 * Properties of a JMS integration: the connection, the destination and how messages are received.
 */
public enum ConfigParameter {
  USER("gw.inbound.integration.jms.user", null),
  PASSWORD("gw.inbound.integration.jms.password", null),
  CONNECTIONFACTORYJNDI("gw.inbound.integration.jms.connectionfactoryjndi", null),
  DESTINATIONJNDI("gw.inbound.integration.jms.destinationjndi", null),
  MESSAGELISTENER("gw.inbound.integration.jms.messagelistener", null),
  MESSAGESELECTOR("gw.inbound.integration.jms.messageselector", null),
  /**
   * Read as milliseconds for each receive; stop waits twice this, 2000 ms at the default, for the
   * receiving thread.
   */
  MESSAGERECEIVETIMEOUT("gw.inbound.integration.jms.messagereceivetimeout", "1000"),
  BATCHLIMIT("gw.inbound.integration.jms.batchlimit", "0"),
  /**
   * JMSAdapter takes this as a list of alternating keys and values.
   */
  JNDIPROPERTIES("gw.inbound.integration.jms.jndiproperties", null),
  DURABLESUBSCRIPTION("gw.inbound.integration.jms.durablesubscription", null),
  NOLOCAL("gw.inbound.integration.jms.nolocal", "false");

  public final ConfigProperty prop;

  ConfigParameter(String name, String defaultValue) {
    prop = new ConfigProperty(name, defaultValue);
  }
}

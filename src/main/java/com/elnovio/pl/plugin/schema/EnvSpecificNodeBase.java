package com.elnovio.pl.plugin.schema;

import com.elnovio.pl.system.server.config.manager.EnvSpecific;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Base of the configuration nodes that may carry the optional server and env attributes, so that
 * ConfigFilter can keep only the entries that apply to the current server.
 */
public abstract class EnvSpecificNodeBase extends PLXMLNode implements EnvSpecific {
  public static final XMLAttributeDeclaration<String> SERVER = XMLNodeMetadataBuilder.attribute("server", String.class).build();
  public static final XMLAttributeDeclaration<String> ENV = XMLNodeMetadataBuilder.attribute("env", String.class).build();

  public String getServer() {
    return getAttributeValue(SERVER);
  }

  public String getEnv() {
    return getAttributeValue(ENV);
  }
}

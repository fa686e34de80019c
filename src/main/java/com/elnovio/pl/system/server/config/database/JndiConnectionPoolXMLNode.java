/*
 * Identifies a connection pool looked up by JNDI datasource name, plus a flag for whether
 * connections count as already initialized for the application. DatabaseXMLNode accepts this
 * element as the alternative to the DBCP pool and rejects configurations that have both.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Configuration for a connection pool shared via JNDI.
 */
public class JndiConnectionPoolXMLNode
    extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/database-config", "jndi-connection-pool");


  /**
   * datasource-name.
   */
  public static final XMLAttributeDeclaration<String> JNDI_DATASOURCE_NAME =
    XMLNodeMetadataBuilder.attribute("datasource-name", String.class)
      .required()
      .build();

  /**
   * Defaults to false. isConnectionsInitializedForApplication unboxes the typed value, so a null
   * result would throw NullPointerException.
   */
  public static final XMLAttributeDeclaration<Boolean> CONNECTIONS_INITIALIZED_FOR_APPLICATION =
      XMLNodeMetadataBuilder.attribute("connections-initialized-for-application", Boolean.class)
      .withDefault("false")
      .build();

  public static String getClassDescription()
  {
    return "Configuration for connection pool shared via JNDI. Required when using a \"jndi\" datasource.";
  }

  @Override
  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public String getJndiDatasourceName()
  {
    // Returns the required name text exactly as the base class reads it, with no lookup or
    // conversion.
    return getAttributeValue( JNDI_DATASOURCE_NAME );
  }

  public boolean isConnectionsInitializedForApplication() {
    return getTypedAttributeValue(CONNECTIONS_INITIALIZED_FOR_APPLICATION);
  }
}

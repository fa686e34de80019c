package com.elnovio.pl.system.integration.messaging.schema;

import com.elnovio.pl.system.server.config.manager.EnvSpecific;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Backs one "messaging" element: the destinations of one environment (all environments when env is
 * absent).
 */
public class MessagingNode extends PLXMLNode implements EnvSpecific
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/messaging-config", "messaging" );

  static public String getClassDescription() {return null;}

  public static final XMLAttributeDeclaration<String> ENV=XMLNodeMetadataBuilder.attribute("env", String.class).build();
  public static final XMLChildListDeclaration<DestinationNode> DESTINATIONS=XMLNodeMetadataBuilder.childList("destination", DestinationNode.class).build();

  @Override
  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public List<DestinationNode> getDestinations() {
    return getChildList(DESTINATIONS);
  }

  public String getEnv() {
    return getAttributeValue(ENV);
  }

  /**
   * A messaging block is never specific to one server.
   */
  public String getServer() {
    return null;
  }
}

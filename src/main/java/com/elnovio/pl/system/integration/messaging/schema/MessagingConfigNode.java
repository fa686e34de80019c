package com.elnovio.pl.system.integration.messaging.schema;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Backs the root "messaging-config" element of messaging-config.xml: one messaging block per
 * environment.
 */
public class MessagingConfigNode extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/messaging-config", "messaging-config" );

  static public String getClassDescription() {return null;}

  public static final String DEFAULT_SERVER = "#messaging";

  /**
   * The servers that run destinations with no server of their own: a server id, or "#role".
   */
  public static final XMLAttributeDeclaration<String> DEFAULTSERVER=XMLNodeMetadataBuilder.attribute("defaultServer", String.class).withDefault(DEFAULT_SERVER).build();
  public static final XMLChildListDeclaration<MessagingNode> MESSAGINGS=XMLNodeMetadataBuilder.childList("messaging", MessagingNode.class).build();

  @Override
  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  /**
   * Never null: the servers with the messaging role when the attribute is absent.
   */
  public String getDefaultServer() {
    String value = getAttributeValue(DEFAULTSERVER);
    return value != null ? value : DEFAULT_SERVER;
  }

  public List<MessagingNode> getMessagings() {
    return getChildList(MESSAGINGS);
  }
}

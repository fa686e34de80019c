/*
 * Gives a typed view of a "callbacks" container element, whose repeated "callback" children are
 * read as CallbackXMLNode objects through one child-list declaration.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

public class CallbacksXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "callbacks");

  public static String getClassDescription() {
    return "Top level element for overrides for loader callbacks";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  /**
   * Matches every child element named by CallbackXMLNode.ELEMENT_NAME.
   */
  public static final XMLChildListDeclaration<CallbackXMLNode> CALLBACKS = XMLNodeMetadataBuilder.childList(CallbackXMLNode.ELEMENT_NAME, CallbackXMLNode.class)
      .build();

  public List<CallbackXMLNode> getCallbacksXMLNodeList() {
    // Returns the list that the PLXMLNode base builds from the child-list declaration.
    return getChildList(CALLBACKS);
  }

}

/*
 * XML node for a nested handler, identified only by a required code attribute and given no
 * description.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class HandlerNode extends PLXMLNode {

  public static String getClassDescription() {
    return null;
  }

  /**
   * Required on each handler element.
   */
  public static final XMLAttributeDeclaration<String> CODE = XMLNodeMetadataBuilder.attribute("code", String.class).required().build();

}

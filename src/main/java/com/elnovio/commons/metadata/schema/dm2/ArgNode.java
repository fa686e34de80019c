/*
 * XML node for an "arg" element, a name and value pair that its class description says can be
 * passed to a delegate. Neither attribute is declared required or given a default.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class ArgNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> NAME =
    XMLNodeMetadataBuilder.attribute("name", String.class).
      build();

  public static final XMLAttributeDeclaration<String> VALUE =
    XMLNodeMetadataBuilder.attribute("value", String.class).
      build();

  public static String getClassDescription() {
    return "Argument that can be passed to a delegate";
  }

  /**
   * Element name under which this node is written.
   */
  public String getDefaultElementName() {
    return "arg";
  }

  public String getName() {
    return getAttributeValue( NAME );
  }

  public String getValue() {
    return getAttributeValue( VALUE );
  }
}

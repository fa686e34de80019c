/*
 * Declares a parse-tree node for a "fulldescription" element whose body is read as a single String
 * value through the VALUE declaration.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLNodeValueDeclaration;

public class FullDescriptionNode extends PLXMLNode {
  public static final XMLNodeValueDeclaration VALUE =
      XMLNodeMetadataBuilder.value("fulldescription", String.class).build();

  public String getDefaultElementName() {
    return "fulldescription";
  }
}

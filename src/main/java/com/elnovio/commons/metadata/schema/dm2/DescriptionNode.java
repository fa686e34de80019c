/*
 * Describes the description element, whose text content is declared as a String value under the
 * name fulldescription; no getter reads it here.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLNodeValueDeclaration;

public class DescriptionNode extends PLXMLNode {

  @Override
  public String getDefaultElementName() {
    return "description";
  }

  public static final XMLNodeValueDeclaration VALUE = XMLNodeMetadataBuilder.value("fulldescription", String.class).
build();


}

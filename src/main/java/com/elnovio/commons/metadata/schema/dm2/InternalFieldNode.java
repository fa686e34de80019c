/*
 * Models an "internalfield" element whose single required nmtoken attribute, name, identifies one
 * column in an internalonlyfields list; getName returns that attribute as a raw string.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class InternalFieldNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> NAME = new XMLNodeMetadataBuilder()
      .attribute("name", String.class).required().asSubType("nmtoken").build();

  public static String getClassDescription() {
    return "Simply names a column in the internalonly list of fields";
  }

  public String getDefaultElementName() {
    return "internalfield";
  }

  public String getName() {
    return getAttributeValue(NAME);
  }
}

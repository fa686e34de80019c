/*
 * A columnParam element holding one name and value pair, both marked required, which the getters
 * return as plain text.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * One parameter of a column's data type, such as a size.
 */
public class ColumnParamNode extends PLXMLNode {
  /**
   * The value is kept as a string, so a size of 10 reads back as "10" and any number parsing is
   * left to the caller.
   */
  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class)
      .required()
      .build();
  public static final XMLAttributeDeclaration<String> VALUE = XMLNodeMetadataBuilder.attribute("value", String.class)
      .required()
      .build();

  public static String getClassDescription() {
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "columnParam";
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public String getValue() {
    return getAttributeValue(VALUE);
  }
}

/*
 * Models an "include" element with two optional nmtoken attributes, code and category, which the
 * declared descriptions tie to a typekey's typecode and its categories. Neither attribute is
 * required, so either getter may return no value.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class IncludeNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> CODE = new XMLNodeMetadataBuilder()
      .attribute("code", String.class).asSubType("nmtoken")
      .withDescription("Include if the typekey's typecode matches this code")
      .build();

  public static final XMLAttributeDeclaration<String> CATEGORY = new XMLNodeMetadataBuilder()
      .attribute("category", String.class).asSubType("nmtoken")
      .withDescription("Include if a category of the typekey's typecode matches this category")
      .build();

  /**
   * No class description is supplied for this element; callers get null.
   */
  public static String getClassDescription() {
    return null;
  }

  public String getDefaultElementName() {
    return "include";
  }

  public String getCode() {
    return getAttributeValue(CODE);
  }

  public String getCategory() {
    return getAttributeValue(CATEGORY);
  }
}

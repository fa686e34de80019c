/*
 * Models a categorylist element, whose single required typelist attribute is read by getTypelist
 * to meet the ICategorylist contract.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.metadata.internal.loader.typelists.ICategorylist;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Shorthand for a category for every typecode of the named typelist.
 */
public class CategorylistNode extends PLXMLNode implements ICategorylist {
  /**
   * Required here, whereas CategoryNode's typelist is optional and falls back to the typecode's
   * own typelist.
   */
  public static final XMLAttributeDeclaration<String> TYPELIST = XMLNodeMetadataBuilder.attribute("typelist", String.class)
      .required()
      .build();

  public static String getClassDescription() {
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "categorylist";
  }

  public String getTypelist() {
    return getAttributeValue(TYPELIST);
  }
}

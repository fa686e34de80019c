package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Names a class that adds to the table of an entity or subtype when its metadata is built.
 */
public class TableAugmenterNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> CLASS_NAME = XMLNodeMetadataBuilder.attribute("className", String.class)
      .required()
      .build();

  public static String getClassDescription() {
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "tableAugmenter";
  }

  public String getClassName() {
    return getAttributeValue(CLASS_NAME);
  }
}

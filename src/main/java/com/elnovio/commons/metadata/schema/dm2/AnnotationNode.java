/*
 * XML node for an "annotation" element that pairs a required nmtoken name with a required value
 * string. Both are read through the PLXMLNode attribute declarations below.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class AnnotationNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> NAME =
    XMLNodeMetadataBuilder.attribute("name", String.class).
      required().
      asSubType( "nmtoken" ).
      build();

  /**
   * The value has no nmtoken restriction, unlike the name, so it can be any string.
   */
  public static final XMLAttributeDeclaration<String> VALUE =
    XMLNodeMetadataBuilder.attribute("value", String.class).
      required().
      build();

  public static String getClassDescription() {
    // This element has no class-level description.
    return null;
  }

  public String getDefaultElementName() {
    return "annotation";
  }


  /**
   * <em>REQUIRED</em>: Name of annotation.
   * 
   * Nmtoken restriction.
   */
  public String getName() {
    return getAttributeValue( NAME );
  }
  /**
   * <em>REQUIRED</em>: Value for annotation.
   */
  public String getValue() {
    return getAttributeValue( VALUE );
  }
}

/*
 * Represents one typecode element whose single required attribute, restricted to the nmtoken
 * subtype, getTypecode reads back through the TYPECODE declaration.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class TypecodeNode extends PLXMLNode {

  public String getDefaultElementName() {
    return "typecode";
  }
  public static String getClassDescription() {
    return null;
  }
  static public final XMLAttributeDeclaration<String> TYPECODE = 
    XMLNodeMetadataBuilder.attribute( "typecode", String.class).required().asSubType("nmtoken").build();


  public String getTypecode() {
    return getAttributeValue(TYPECODE);
  }
}

/*
 * Models the validatetypekeynotinset element, the inverse of the in-set check: it names a typekey
 * column and the typecodes its staged values must avoid, with both the columnname attribute and
 * the typecodes child declared required.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class ValidateTypekeyNotInSetNode extends PLXMLNode {

  public static String getClassDescription() {
    return "validatetypekeynotinset Validation that values in a typekey column must not have any of the specified illegal values when loading from the staging tables.";
  }

  @Override
  public String getDefaultElementName() {
    return "validatetypekeynotinset";
  }

  public static final XMLAttributeDeclaration<String> COLUMNNAME = XMLNodeMetadataBuilder.attribute("columnname", String.class).required().asSubType("nmtoken").build();

  public String getColumnName(){
    return getAttributeValue(COLUMNNAME);
  }

  public static final XMLChildElementDeclaration<TypecodesNode> TYPECODES =
      XMLNodeMetadataBuilder.childElement("typecodes", TypecodesNode.class).required().build();

  /**
   * Reads the required typecodes child, whose listed values are the illegal ones for the column.
   */
  public TypecodesNode getTypecodes(){
    return getChildElement( TYPECODES );
  }

}

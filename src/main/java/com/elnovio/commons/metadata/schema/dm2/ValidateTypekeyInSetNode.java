/*
 * Models the validatetypekeyinset element, which names a typekey column and the set of typecodes
 * its staged values must fall within. Both the columnname attribute and the typecodes child are
 * declared required, and the getters read them back from the parsed node.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class ValidateTypekeyInSetNode extends PLXMLNode {

  public static String getClassDescription() {
    return "=======================================================================  validatetypekeyinset Validation that values in a typekey column must have 1 of the specified legal values when loading from the staging tables.";
  }

  @Override
  public String getDefaultElementName() {
    return "validatetypekeyinset";
  }

  /**
   * The nmtoken subtype restricts the column name to XML name-token characters.
   */
  public static final XMLAttributeDeclaration<String> COLUMNNAME = XMLNodeMetadataBuilder.attribute( "columnname", String.class ).required().asSubType("nmtoken").build();

  public String getColumnName(){
    return getAttributeValue(COLUMNNAME);
  }

  public static final XMLChildElementDeclaration<TypecodesNode> TYPECODES =
      XMLNodeMetadataBuilder.childElement( "typecodes", TypecodesNode.class ).required().build();

  public TypecodesNode getTypecodes(){
    return getChildElement( TYPECODES );
  }

}

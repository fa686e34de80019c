/*
 * Wraps a list of typecode child elements. The declaration is built with atLeastOne, and
 * getTypecodes returns the TypecodeNode children matched by that declaration.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

public class TypecodesNode extends PLXMLNode {
  
  public String getDefaultElementName() {
    return "typecodes";
  }
  
  public static String getClassDescription() {
    return null;
  }
  
  static public final XMLChildListDeclaration<TypecodeNode> TYPECODES = 
    XMLNodeMetadataBuilder.childList( "typecode", TypecodeNode.class).atLeastOne().build();

  public List<TypecodeNode> getTypecodes() {
    return getChildList(TYPECODES);
  }
}

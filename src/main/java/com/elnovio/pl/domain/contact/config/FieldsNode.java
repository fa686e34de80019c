/*
 * Describes the Fields element, whose Field children are declared with atLeastOne, so schema
 * validation expects one or more. addFieldNode appends through the generic addChild.
 */
package com.elnovio.pl.domain.contact.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

public class FieldsNode extends PLXMLNode {
  public static final XMLChildListDeclaration<FieldNode> FIELD = new XMLNodeMetadataBuilder().childList("Field", FieldNode.class).atLeastOne().build();

  public String getDefaultElementName() {
    return "Fields";
  }
  
  public List<FieldNode> getFieldNodes() {
    return getChildList(FIELD);
  }
  
  public void addFieldNode(FieldNode fieldNode) {
    addChild(fieldNode);
  }
}

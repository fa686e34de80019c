/*
 * Represents a "Match" XML element whose children are MatchField nodes, read back through the list
 * declaration built in the static block; addMatchFieldNode hands a node to the inherited addChild.
 */
package com.elnovio.pl.domain.contact.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

public class MatchNode extends PLXMLNode{
  /**
   * Assigned only in the static initializer below, so it is set before getMatchFieldNodes can read
   * through it.
   */
  public static final XMLChildListDeclaration<MatchFieldNode> MATCHFIELDS;

  public String getDefaultElementName(){
    return "Match";
  }
  public List<MatchFieldNode> getMatchFieldNodes(){
    return getChildList(MATCHFIELDS);
  }

  public void addMatchFieldNode(MatchFieldNode matchFieldNode){
    addChild(matchFieldNode);
  }

  static {
    final XMLNodeMetadataBuilder builder=new XMLNodeMetadataBuilder();
    // Children are read from elements named "MatchField", and at least one is required.
    MATCHFIELDS=builder.childList("MatchField", MatchFieldNode.class).atLeastOne().build();
  }
}

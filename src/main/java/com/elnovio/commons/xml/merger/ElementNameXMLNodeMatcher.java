/*
 * Pairs a target node with a source node only when their element names are exactly equal, whatever
 * their attributes and children.
 */
package com.elnovio.commons.xml.merger;

import gw.xml.parser2.PLXMLNode;

/**
 * Matches nodes with the same element name.
 */
public class ElementNameXMLNodeMatcher implements XMLNodeMatcher {

  public static final ElementNameXMLNodeMatcher INSTANCE = new ElementNameXMLNodeMatcher();

  public boolean matches(PLXMLNode target, PLXMLNode source) {
    return target.getElementName().equals(source.getElementName());
  }
}

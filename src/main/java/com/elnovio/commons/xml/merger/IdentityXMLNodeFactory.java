package com.elnovio.commons.xml.merger;

import gw.xml.parser2.PLXMLNode;

/**
 * Creates an empty node of the source node's own class, through its no-argument constructor.
 */
public class IdentityXMLNodeFactory implements XMLNodeFactory {

  public static final IdentityXMLNodeFactory INSTANCE = new IdentityXMLNodeFactory();

  public PLXMLNode createNode(PLXMLNode source) {
    try {
      return source.getClass().getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create a node of " + source.getClass().getName(), e);
    }
  }
}

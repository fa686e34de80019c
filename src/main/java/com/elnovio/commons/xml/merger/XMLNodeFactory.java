package com.elnovio.commons.xml.merger;

import gw.xml.parser2.PLXMLNode;

/**
 * Creates the empty target node for a source child that matched no target child; the merger then
 * fills it from the source.
 */
public interface XMLNodeFactory {

  public PLXMLNode createNode(PLXMLNode source);
}

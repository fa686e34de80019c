package com.elnovio.commons.xml.merger;

import gw.xml.parser2.PLXMLNode;

/**
 * Decides which target child a source child merges into.
 */
public interface XMLNodeMatcher {

  /**
   * @return true if the source node should be merged into the target node
   */
  public boolean matches(PLXMLNode target, PLXMLNode source);
}

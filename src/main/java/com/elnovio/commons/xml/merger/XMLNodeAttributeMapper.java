package com.elnovio.commons.xml.merger;

import gw.xml.parser2.PLXMLNode;

/**
 * Names the target attribute a source attribute is merged into.
 */
public interface XMLNodeAttributeMapper {

  /**
   * @return the name of the target attribute, or null to drop the attribute
   */
  public String getTargetAttributeName(PLXMLNode sourceNode, String sourceAttrName);
}

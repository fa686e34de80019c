package com.elnovio.commons.xml.merger;

import gw.xml.parser2.PLXMLNode;

/**
 * Merges every attribute into the target attribute of the same name.
 */
public class IdentityXMLNodeAttributeMapper implements XMLNodeAttributeMapper {

  public static final IdentityXMLNodeAttributeMapper INSTANCE = new IdentityXMLNodeAttributeMapper();

  public String getTargetAttributeName(PLXMLNode sourceNode, String sourceAttrName) {
    return sourceAttrName;
  }
}

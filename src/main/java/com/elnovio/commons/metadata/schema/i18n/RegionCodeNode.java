/*
 * Binds the region_code element, qualified by the phone namespace from
 * ShortNumbersToRegionCodeNode, to this node type.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;

import javax.xml.namespace.QName;

/**
 * A region_code element of the phone-metadata short-number mapping.
 */
public class RegionCodeNode extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName( ShortNumbersToRegionCodeNode.PHONE_NAMESPACE, "region_code" );

  public static String getClassDescription()
  {
    return null;
  }

  @Override
  public QName getDefaultQName()
  {
    // Returns the shared ELEMENT_NAME constant, so the default name always matches the declared
    // element name.
    return ELEMENT_NAME;
  }
}

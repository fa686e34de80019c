/*
 * Reads a phone-namespace element whose region codes come from its "region_code" child elements,
 * exposed as a list of region code nodes through one shared child-list declaration.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

public class ShortNumbersToRegionCodeNode extends PLXMLNode
{
  public static final String PHONE_NAMESPACE = "http://elnovio.com/phone";
  public static final QName ELEMENT_NAME = new QName( PHONE_NAMESPACE, "ShortNumbersToRegionCode" );

  /**
   * Built once at class load and shared by every instance, so getRegionCodes reads each node's
   * children through this same declaration.
   */
  public static final XMLChildListDeclaration<RegionCodeNode> REGION_CODE_NODE = new XMLNodeMetadataBuilder().childList( "region_code", RegionCodeNode.class ).build();

  public static String getClassDescription()
  {
    return null;
  }

  @Override
  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public List<RegionCodeNode> getRegionCodes()
  {
    return getChildList( ShortNumbersToRegionCodeNode.REGION_CODE_NODE );
  }
}

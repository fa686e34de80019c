/*
 * Describes an XML node with the default element name "AdditionalInfo". It declares two required
 * nmtoken attributes, propertyName and value.
 */
package com.elnovio.pl.domain.contact.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class AdditionalInfoNode extends PLXMLNode {

  public final static XMLAttributeDeclaration<String> PROPERTY_NAME = new XMLNodeMetadataBuilder().attribute( "propertyName" ,
                                                                          String.class ).required().asSubType( "nmtoken" )
    .build();

  public final static XMLAttributeDeclaration<String> VALUE = XMLNodeMetadataBuilder.attribute( "value" ,
                                                  String.class ).required().asSubType( "nmtoken" )
    .build();


  /**
   * Gives no class description.
   */
  public static String getClassDescription() {
    return null;
  }
  public String getDefaultElementName() {
    return "AdditionalInfo" ;
  }
}

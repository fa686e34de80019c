/*
 * Declares an element with one required code attribute, a name token whose description points
 * readers to the SystemPermissionType typelist.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class SystemPermTypeNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> CODE;

  static {
        CODE = XMLNodeMetadataBuilder.attribute("code", String.class)
                .required()
                .asSubType("nmtoken")
                .withDescription("see SystemPermissionType typelist")
                .build();
  }

  public static String getClassDescription() {
    // It supplies no class description.
    return null;
  }

}

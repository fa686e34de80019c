/*
 * Abstract XML node for a document permission entry, with a required permission code that resolves
 * to a SystemPermissionType.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import typekey.SystemPermissionType;

public abstract class DocumentPermissionNode extends PLXMLNode {

  public static String getClassDescription() {
    return "Abstract supertype for specific kinds of permissions";
  }

  /**
   * Required, and restricted to the XML name-token form.
   */
  public static final XMLAttributeDeclaration<String> PERMISSION = XMLNodeMetadataBuilder.attribute("permission", String.class).required().asSubType("nmtoken").build();

  /**
   * Returns null when the code matches no permission type; no schema check reports that here.
   */
  public SystemPermissionType getSystemPermission() {
    return SystemPermissionType.getTypeKey(getSystemPermissionString());
  }

  public String getSystemPermissionString() {
    return getAttributeValue(PERMISSION);
  }

}

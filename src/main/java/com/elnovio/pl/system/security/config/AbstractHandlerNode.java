/*
 * Declares the XML attributes and child list shared by handler nodes: description, error display
 * key, a required permission key, the internal and external flags, and system permission type
 * children.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public abstract class AbstractHandlerNode extends PLXMLNode {

  /**
   * Returns fixed descriptive text for this grouping of attributes.
   */
  public static String getClassDescription() {
    return "This grouping is the attributes that are common to most handlers";
  }

  public static final XMLAttributeDeclaration<String> DESC = XMLNodeMetadataBuilder.attribute("desc", String.class).build();

  public static final XMLAttributeDeclaration<String> EXCEPTION_DISPLAY_KEY = XMLNodeMetadataBuilder.attribute("noPermissionDisplayKey", String.class).build();

  /**
   * Required, and restricted to the XML name-token form.
   */
  public static final XMLAttributeDeclaration<String> PERM_KEY = XMLNodeMetadataBuilder.attribute("permKey", String.class).asSubType("nmtoken").required().withDescription("The permission key").build();

  /**
   * These flags govern whether the permission may be declared again in content or configuration,
   * or must be.
   */
  public static final XMLAttributeDeclaration<Boolean> INTERNAL = XMLNodeMetadataBuilder.attribute("internal", Boolean.class).withDescription("Prevents redeclaring this permission in content or configuration").build();
  public static final XMLAttributeDeclaration<Boolean> EXTERNAL = XMLNodeMetadataBuilder.attribute("external", Boolean.class).withDescription("Requires redeclaring this permission in content or configuration").build();

  /**
   * Unbounded list of system permission type children.
   */
  public static final XMLChildListDeclaration<SystemPermTypeNode> SYSTEM_PERM_TYPES = XMLNodeMetadataBuilder.childList("systemPermType", SystemPermTypeNode.class).build();

}

/*
 * Declares the XML shape of a ContactRoleTypeConstraint element: two required string attributes,
 * contactRoleCode and contactSubtype, each typed as nmtoken, and a list of ExceptionConstraint
 * children parsed as ExceptionConstraintNode. The static block builds these declarations once,
 * when the class is loaded. getDefaultElementName supplies the element's tag name.
 */
package com.elnovio.pl.domain.contact.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class ContactRoleTypeConstraintNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> CONTACT_ROLE_CODE;
  public static final XMLAttributeDeclaration<String> CONTACT_SUBTYPE;
  public static final XMLChildListDeclaration<ExceptionConstraintNode> EXCEPTION_CONSTRAINTS;

  static {
    new XMLNodeMetadataBuilder();
    CONTACT_ROLE_CODE = XMLNodeMetadataBuilder.attribute("contactRoleCode", String.class).required().asSubType("nmtoken").build();
    CONTACT_SUBTYPE = XMLNodeMetadataBuilder.attribute("contactSubtype", String.class).required().asSubType("nmtoken").build();
    EXCEPTION_CONSTRAINTS = XMLNodeMetadataBuilder.childList("ExceptionConstraint", ExceptionConstraintNode.class).build();
  }

  /**
   * Gives no description for this node class.
   */
  public static String getClassDescription( ) { return null; }

  @Override
  public String getDefaultElementName() {
      return "ContactRoleTypeConstraint";
  }
}

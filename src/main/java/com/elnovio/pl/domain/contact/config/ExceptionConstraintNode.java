/*
 * Describes the ExceptionConstraint element, with required entityRef and contactSubtype tokens.
 * EntityRoleConstraintsConfig reads both to index exceptions under the role code of the enclosing
 * ContactRoleTypeConstraint.
 */
package com.elnovio.pl.domain.contact.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class ExceptionConstraintNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> ENTITY_REF = new XMLNodeMetadataBuilder().attribute("entityRef", String.class).required().asSubType("nmtoken").build();
  public static final XMLAttributeDeclaration<String> CONTACT_SUBTYPE = new XMLNodeMetadataBuilder().attribute("contactSubtype", String.class).required().asSubType("nmtoken").build();

  /**
   * @return Returns the text for the GeneralInfo label. Must be overriden by sub-node.
   */
  public static String getClassDescription() {
    return null;
  }

  public String getDefaultElementName() {
    return "ExceptionConstraint";
  }
}

/*
 * Describes a Field element with a required name attribute and a single ValidatorDef child. Typed
 * getters and setters read and write the node's attribute and child storage.
 */
package com.elnovio.pl.domain.contact.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class FieldNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> NAME = new XMLNodeMetadataBuilder().attribute("name", String.class).required().build();
  public static final XMLChildElementDeclaration<ValidatorDefNode> VALIDATOR_DEF = new XMLNodeMetadataBuilder().childElement("ValidatorDef", ValidatorDefNode.class).build();

  public String getDefaultElementName() {
    return "Field";
  }
  
  public String getName() {
    return getAttributeValue(NAME);
  }

  public void setName(String name) {
    setAttributeValue(NAME, name);
  }

  public ValidatorDefNode getValidatorDef() {
    return getChildElement(VALIDATOR_DEF);
  }

  /**
   * Stored through the single-element declaration, unlike the list-based Field children in
   * FieldsNode.
   */
  public void addValidatorDef(ValidatorDefNode validatorDef) {
    setChildElement(VALIDATOR_DEF, validatorDef);
  }
}

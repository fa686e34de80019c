/*
 * Declares the "onetoone-override" element, which can override whether changes to the linked
 * object trigger validation.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class OneToOneOverrideNode extends FieldOverrideNodeBase {

  /**
   * Unlike the attribute on OneToOneNode, this one has no default, so an absent value can be told
   * apart.
   */
  public static final XMLAttributeDeclaration<Boolean> TRIGGERS_VALIDATION = new XMLNodeMetadataBuilder().attribute("triggersValidation", Boolean.class)
      .withDescription("Whether or not to changes to the object pointed to by this onetoone should trigger validation")
      .build();

  public String getDefaultElementName() {
    return "onetoone-override";
  }

  public Boolean getTriggersValidation() {
    String value = getAttributeValue(TRIGGERS_VALIDATION);
    // Null means the override leaves the setting alone; any text other than "true" in any case
    // gives false.
    return value == null ? null : Boolean.valueOf( value );
  }
}

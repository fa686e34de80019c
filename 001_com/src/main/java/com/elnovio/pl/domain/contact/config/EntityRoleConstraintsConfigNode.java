/*
 * Describes the root EntityRoleConstraintsConfig element, which holds EntityRoleConstraint and
 * ContactRoleTypeConstraint children. After the inherited schema checks, it verifies that each
 * ContactRoleTypeConstraint uses a distinct contactRoleCode.
 */
package com.elnovio.pl.domain.contact.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationError;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityRoleConstraintsConfigNode extends PLXMLNode {
  public static final XMLChildListDeclaration<EntityRoleConstraintNode> ENTITY_ROLE_CONSTRAINTS = new XMLNodeMetadataBuilder().childList("EntityRoleConstraint", EntityRoleConstraintNode.class).build();
  public static final XMLChildListDeclaration<ContactRoleTypeConstraintNode> CONTACT_ROLE_TYPE_CONSTRAINTS = new XMLNodeMetadataBuilder().childList("ContactRoleTypeConstraint", ContactRoleTypeConstraintNode.class).build();
  
  /**
   * @return Returns the text for the GeneralInfo label. Must be overriden by sub-node.
   */
  public static String getClassDescription() {
    return null;
  }

  public String getDefaultElementName() {
    return "EntityRoleConstraintsConfig";
  }

  protected void onValidateSchema(SchemaValidationResults sve) {
    super.onValidateSchema(sve);

    // Make sure to validate that we have unique contact role codes for the contact role type elements.
    Map<String, ContactRoleTypeConstraintNode> duplicateFieldsMap = new HashMap<String, ContactRoleTypeConstraintNode>();
    List<ContactRoleTypeConstraintNode> contactRoleTypeConstraintNodes = getChildList(CONTACT_ROLE_TYPE_CONSTRAINTS);
    for(ContactRoleTypeConstraintNode ctc : contactRoleTypeConstraintNodes) {
      String thisContactRoleCode = ctc.getAttributeValue(ContactRoleTypeConstraintNode.CONTACT_ROLE_CODE);
      if (duplicateFieldsMap.containsKey(thisContactRoleCode)) {
        // The error is attached to this root node rather than to the repeated child, so it points
        // at the root element. One error is added for each repeat after the first.
        SchemaValidationError error = new SchemaValidationError(this, "contactRoleCode: " + thisContactRoleCode + " has already been defined.");
        sve.addError(error);
        continue;
      }
      duplicateFieldsMap.put(thisContactRoleCode, ctc);
    }
  }
}

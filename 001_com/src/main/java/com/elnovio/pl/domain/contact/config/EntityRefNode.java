/*
 * Describes the EntityRef element of the entity role constraints config. It has a required
 * entityType token and a list of RoleRef children. Validation runs the inherited schema checks
 * first, then scans the RoleRef children in document order and rejects role codes that repeat
 * under one entity.
 */
package com.elnovio.pl.domain.contact.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationError;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityRefNode extends PLXMLNode {
  /**
   * EntityRoleConstraintNode reads this attribute when it checks for two EntityRef elements that
   * name the same entity type.
   */
  public static final XMLAttributeDeclaration<String> ENTITY_TYPE = new XMLNodeMetadataBuilder().attribute("entityType", String.class).required().asSubType("nmtoken").build();
  public static final XMLChildListDeclaration<RoleRefNode> ROLE_REFS = new XMLNodeMetadataBuilder().childList("RoleRef", RoleRefNode.class).build();

  /**
   * @return Returns the text for the GeneralInfo label. Must be overriden by sub-node.
   */
  public static String getClassDescription() {
    return null;
  }

  public String getDefaultElementName() {
    return "EntityRef";
  }

  protected void onValidateSchema(SchemaValidationResults sve) {
    super.onValidateSchema(sve);

    // Make sure that role references are not duplicated
    List<RoleRefNode> roleRefNodes = getChildList(ROLE_REFS);
    Map<String, RoleRefNode> contactRoleCodeRoleRefMap = new HashMap<String, RoleRefNode>();
    // The first RoleRef for each code stays in the map, and every later RoleRef with that code
    // gets its own error on that node. For example, codes A, B, A give one error, attached to the
    // third RoleRef.
    for(RoleRefNode node: roleRefNodes) {
      String thisContactRoleCode = node.getAttributeValue(RoleRefNode.CONTACT_ROLE_CODE);
      if (contactRoleCodeRoleRefMap.containsKey(thisContactRoleCode)) {
        SchemaValidationError error = new SchemaValidationError(node, "Duplicate RoleRef with contactRoleCode: " + thisContactRoleCode + " has been defined for entity: " + this.getAttributeValue(ENTITY_TYPE) + ".");
        sve.addError(error);
        continue;
      }
      contactRoleCodeRoleRefMap.put(thisContactRoleCode, node);
    }
  }
}

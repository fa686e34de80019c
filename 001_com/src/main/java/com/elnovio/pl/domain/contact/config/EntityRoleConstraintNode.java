/*
 * Describes the EntityRoleConstraint element, which groups EntityRef children, and checks that no
 * entity type appears in two of them. The inherited schema checks run before the duplicate scan.
 */
package com.elnovio.pl.domain.contact.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationError;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.HashMap;
import java.util.List;

public class EntityRoleConstraintNode extends PLXMLNode {
  public static final XMLChildListDeclaration<EntityRefNode> ENTITY_REFS = new XMLNodeMetadataBuilder().childList("EntityRef", EntityRefNode.class).build();
  
  /**
   * @return Returns the text for the GeneralInfo label. Must be overriden by sub-node.
   */
  public static String getClassDescription() {
    return null;
  }

  public String getDefaultElementName() {
    return "EntityRoleConstraint";
  }
  
  protected void onValidateSchema(SchemaValidationResults sve) {
    super.onValidateSchema(sve);

    // Make sure that we do not have entity refs that are duplicates.
    List<EntityRefNode> entityRefNodes = getChildList(ENTITY_REFS);
    HashMap<String, EntityRefNode> exisitingEntityDefs = new HashMap<String, EntityRefNode>();
    // This is the same first-wins scan as in EntityRefNode. For entity types X, Y, X the error
    // goes on the second X node, and the first X stays in the map, so a fourth X would also be
    // reported.
    for(EntityRefNode node: entityRefNodes) {
      String entityTypeName = node.getAttributeValue(EntityRefNode.ENTITY_TYPE);
      if (exisitingEntityDefs.containsKey(entityTypeName)) {
        sve.addError(new SchemaValidationError(node, "EntityType: " + entityTypeName + " already exists in the config file."));
        continue;
      }
      exisitingEntityDefs.put(entityTypeName, node);
    }
  }
}

/*
 * Declares the RoleConstraint XML element, which has a required nmtoken constraintType attribute
 * and a list of AdditionalInfo children. Schema validation rejects an AdditionalInfo whose
 * propertyName and value pair repeats one already seen under the same constraint.
 */
package com.elnovio.pl.domain.contact.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationError;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import org.apache.commons.collections.map.MultiKeyMap;

public class RoleConstraintNode extends PLXMLNode
{
  public static final XMLAttributeDeclaration<String> CONSTRAINT_TYPE = XMLNodeMetadataBuilder.attribute("constraintType", String.class).required().asSubType("nmtoken").build();
  public static final XMLChildListDeclaration<AdditionalInfoNode> ADDITIONAL_INFOS = XMLNodeMetadataBuilder.childList("AdditionalInfo", AdditionalInfoNode.class).build();

  public static String getClassDescription()
  {
    return null;
  }

  @Override
  public String getDefaultElementName()
  {
    return "RoleConstraint";
  }

  @Override
  protected void onValidateSchema(SchemaValidationResults results)
  {
    super.onValidateSchema(results);
    // Keyed on the pair (propertyName, value). The stored constraint type is the same for every
    // entry here, so only whether a key is present matters.
    MultiKeyMap map = new MultiKeyMap();
    List<AdditionalInfoNode> additonalInfoList = getChildList(ADDITIONAL_INFOS);

    for (AdditionalInfoNode additionalInfoNode : additonalInfoList)
    {
      String propertyName = additionalInfoNode.getAttributeValue(AdditionalInfoNode.PROPERTY_NAME);
      String value = additionalInfoNode.getAttributeValue(AdditionalInfoNode.VALUE);
      // Only repeats are flagged. With three children sharing propertyName a and value b, the
      // first is stored and the second and third each get an error.
      if( map.containsKey(propertyName, value))
      {
        // The message reads the parent's contactRoleCode and the grandparent's entityType, so it
        // relies on this node sitting under a RoleRef that sits under an EntityRef.
        SchemaValidationError error = new SchemaValidationError(additionalInfoNode,
            "Duplicate propertyName: " + propertyName +
            " value: " + value +
            " defined for " + this.getAttributeValue(CONSTRAINT_TYPE) +
            " RoleConstraint for RoleRef: " +
            ((PLXMLNode) getParent()).getAttributeValue(RoleRefNode.CONTACT_ROLE_CODE) +
            " for Entity: " +
            ((PLXMLNode) ((PLXMLNode) getParent()).getParent()).getAttributeValue(EntityRefNode.ENTITY_TYPE));
        results.addError(error);
      }
      else
      {
        map.put(propertyName, value, this.getAttributeValue(CONSTRAINT_TYPE));
      }
    }
  }
}

/*
 * Declares the RoleRef XML element, which has a required nmtoken contactRoleCode and a list of
 * RoleConstraint children. Schema validation flags any constraintType used by more than one child.
 * It also compares AdditionalInfo pairs across all children, so a pair may not appear both in a
 * prohibited constraint and anywhere else under this role.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.pl.domain.contact.RoleConstraintType;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationError;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections.map.MultiKeyMap;

public class RoleRefNode extends PLXMLNode
{
  public static final XMLAttributeDeclaration<String> CONTACT_ROLE_CODE = XMLNodeMetadataBuilder.attribute("contactRoleCode", String.class).required().asSubType("nmtoken").build();
  public static final XMLChildListDeclaration<RoleConstraintNode> ROLE_CONSTRAINTS = XMLNodeMetadataBuilder.childList("RoleConstraint", RoleConstraintNode.class).build();

  public static String getClassDescription()
  {
    return null;
  }

  @Override
  public String getDefaultElementName()
  {
    return "RoleRef";
  }

  @Override
  protected void onValidateSchema(SchemaValidationResults results)
  {
    super.onValidateSchema(results);
    List<RoleConstraintNode> roleConstraints = getChildList(ROLE_CONSTRAINTS);
    HashMap map = new HashMap();
    MultiKeyMap additionalInfoMap = new MultiKeyMap();
    for (RoleConstraintNode roleConstraint : roleConstraints)
    {
      String constraintType = roleConstraint.getAttributeValue(RoleConstraintNode.CONSTRAINT_TYPE);

      // This is checked before the put at the end of the loop, so only the second and later
      // constraints of a type get an error; their AdditionalInfo children are still processed.
      if( map.containsKey(constraintType))
      {
        SchemaValidationError error = new SchemaValidationError(roleConstraint,
            "Duplicate constraintType: " + constraintType + " defined for RoleRef: " + getAttributeValue(CONTACT_ROLE_CODE) +
            " for Entity: " + ((PLXMLNode) getParent()).getAttributeValue(EntityRefNode.ENTITY_TYPE));
        results.addError(error);
      }

      List<AdditionalInfoNode> additionalInfoList = roleConstraint.getChildList(RoleConstraintNode.ADDITIONAL_INFOS);
      for (AdditionalInfoNode additionalInfoNode : additionalInfoList)
      {
        String propertyName = additionalInfoNode.getAttributeValue(AdditionalInfoNode.PROPERTY_NAME);
        String value = additionalInfoNode.getAttributeValue(AdditionalInfoNode.VALUE);
        String prohibited = RoleConstraintType.PROHIBITED.getName();

        // A repeated pair is an error only if the current constraint or the one that stored the
        // pair is prohibited. For example, a non-prohibited type A stores (p, v). A prohibited
        // constraint with (p, v) then errors, and A stays stored. A later non-prohibited B with
        // (p, v) finds A, passes, and replaces A with B.
        if(additionalInfoMap.containsKey(propertyName, value) &&
            (prohibited.equals(constraintType) ||
                prohibited.equals(additionalInfoMap.get(propertyName,value))))
        {
          // The error is attached to this RoleRef node, not to the AdditionalInfo child that
          // caused it.
          SchemaValidationError error = new SchemaValidationError(this,
              "AdditionalInfo with propertyName: " + propertyName + " value: " + value +
              " has been defined to be prohibited for Role: " + getAttributeValue(CONTACT_ROLE_CODE));
          results.addError(error);
        }
        else
        {
          additionalInfoMap.put(propertyName, value, constraintType);
        }
      }
      map.put(constraintType,roleConstraint);
    }
  }
}

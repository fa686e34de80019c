/*
 * Builds the criteria elements of an attribute-based assignment criteria object. Each public
 * method creates one new AttributeCriteriaElement in the owner's bundle, fills in the parts given,
 * and adds it to the owner's attribute criteria list. The four Attribute-based overloads all route
 * through the private helper, passing null for the state, operator or value they omit.
 * addUserAttributeField instead describes the attribute by type, field and value.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteriaPublicMethods;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.gosu.enums.AttributeFields;
import com.elnovio.pl.system.gosu.enums.RelationalOperator;

import entity.Attribute;
import entity.AttributeBasedAssignmentCriteria;
import entity.AttributeCriteriaElement;

import typekey.State;
import typekey.UserAttributeType;

public class AttributeBasedAssignmentCriteriaImpl extends AbstractVersionableBeanProxy
  implements AttributeBasedAssignmentCriteriaPublicMethods
{
  public AttributeBasedAssignmentCriteriaImpl(AttributeBasedAssignmentCriteria owner)
  {
    super(owner);
  }

  protected AttributeBasedAssignmentCriteria getOwner()
  {
    return (AttributeBasedAssignmentCriteria) super.getOwner();
  }

  public void addUserAttribute(Attribute attribute)
  {
    // Passing null leaves the state, operator and value unset on the new element.
    addUserAttribute(attribute, null, null, null);
  }

  public void addUserAttributeState(Attribute attribute, State state)
  {
    addUserAttribute(attribute, state, null, null);
  }

  public void addUserAttributeValue(Attribute attribute, RelationalOperator operator, Integer value)
  {
    addUserAttribute(attribute, null, operator, value);
  }

  public void addUserAttributeStateValue(Attribute attribute, State state, RelationalOperator operator, Integer value)
  {
     addUserAttribute(attribute, state, operator, value);
  }

  public void addUserAttributeField(UserAttributeType attributeType, AttributeFields attributeField, String attributeValue,
                                    State state, RelationalOperator operator, Integer value)
  {
    // Every call adds a fresh element; existing criteria are not checked for a duplicate.
    AttributeCriteriaElement ace = new AttributeCriteriaElement(getOwner().getBundle());
    ace.setAttributeType(attributeType);
    if (null != attributeField)
    {
      // Only the field's code is stored; a null field leaves it unset, as a null operator does
      // below.
      ace.setAttributeField(attributeField.getCode());
    }
    ace.setAttributeValue(attributeValue);
    ace.setState(state);
    if (null != operator)
    {
      ace.setOperator(operator.getCode());
    }
    ace.setValue(value);
    getOwner().addToAttributeCriteria(ace);
  }

  private void addUserAttribute(Attribute attributeType, State stateType, RelationalOperator operator, Integer value)
  {
    AttributeCriteriaElement ace = new AttributeCriteriaElement(getOwner().getBundle());
    // This path sets the Attribute itself and never sets an attribute type, field or value.
    ace.setAttribute(attributeType);
    ace.setState(stateType);
    if (null != operator)
    {
      ace.setOperator(operator.getCode());
    }
    ace.setValue(value);
    getOwner().addToAttributeCriteria(ace);
  }
}

/*
 * Builds the attribute criteria of an assignment rule by creating AttributeCriteriaElement
 * entities in this criteria's bundle and adding each one through addToAttributeCriteria. The four
 * public addUserAttribute variants differ only in which of state, operator and value they pass on
 * to the private addUserAttribute, which links a specific Attribute. addUserAttributeField instead
 * records an attribute type, an optional field code and a text value. Operators and fields are
 * stored as their code strings.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteria;
import com.elnovio.pl.domain.assignment.AttributeCriteriaElement;
import com.elnovio.pl.domain.assignment.gen.AttributeBasedAssignmentCriteriaStub;
import com.elnovio.pl.domain.community.Attribute;
import com.elnovio.pl.domain.community.tl.UserAttributeType;
import com.elnovio.pl.system.gosu.enums.AttributeFields;
import com.elnovio.pl.system.gosu.enums.RelationalOperator;
import com.elnovio.pl.system.typelist.tl.State;

public class AttributeBasedAssignmentCriteriaImpl extends AttributeBasedAssignmentCriteriaStub implements AttributeBasedAssignmentCriteria {

  public void addUserAttribute(Attribute attribute) {
    addUserAttribute(attribute, null, null, null);
  }
  
  public void addUserAttributeState(Attribute attribute, State state) {
    addUserAttribute(attribute, state, null, null);
  }
  
  public void addUserAttributeValue(Attribute attribute, RelationalOperator operator, Integer value) {
    addUserAttribute(attribute, null, operator, value);
  }
  
  public void addUserAttributeStateValue(Attribute attribute, State state, RelationalOperator operator, Integer value) {
    addUserAttribute(attribute, state, operator, value);
  }

  public void addUserAttributeField(UserAttributeType attributeType, AttributeFields attributeField,
      String attributeValue, State state, RelationalOperator operator, Integer value) {
    // Creating the element from getBundle() puts it in the same bundle as this criteria.
    AttributeCriteriaElement ace = AttributeCriteriaElement.TYPE.newInstance(getBundle());
    ace.setAttributeType(attributeType);
    // A null field leaves the element's field code unset instead of failing on getCode().
    if (attributeField != null) {
      ace.setAttributeField(attributeField.getCode());
    }
    ace.setAttributeValue(attributeValue);
    ace.setState(state);
    if (operator != null) {
      ace.setOperator(operator.getCode());
    }
    ace.setValue(value);
    addToAttributeCriteria(ace);
  }

  /**
   * Each call creates a new element, so repeating a call with the same arguments adds a second
   * element; a null operator is left unset, which getRelopOperator reads as equality.
   */
  private void addUserAttribute(Attribute attributeType, State stateType, RelationalOperator operator, Integer value) {
    AttributeCriteriaElement ace = AttributeCriteriaElement.TYPE.newInstance(getBundle());
    ace.setAttribute(attributeType);
    ace.setState(stateType);
    if (operator != null) {
      ace.setOperator(operator.getCode());
    }
    ace.setValue(value);
    addToAttributeCriteria(ace);
  }
}

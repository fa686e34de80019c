package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.assignment.gen.AttributeBasedAssignmentCriteriaStubI;
import com.elnovio.pl.domain.community.Attribute;
import com.elnovio.pl.domain.community.tl.UserAttributeType;
import com.elnovio.pl.system.gosu.enums.AttributeFields;
import com.elnovio.pl.system.gosu.enums.RelationalOperator;
import com.elnovio.pl.system.typelist.tl.State;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Criteria matching users by attribute. Each add method appends one user attribute stub. The
 * variants differ only in which of state, operator and value they fill in.
 */
@PublishInGosu
public interface AttributeBasedAssignmentCriteria extends AttributeBasedAssignmentCriteriaStubI {

  //This creates a user attribute stub with the given user attribute in it
  @Scriptable(ScriptabilityModifier.ALL)
  public void addUserAttribute(Attribute userAttr);

  //This creates a user attribute stub with the given user attribute and state in it
  @Scriptable(ScriptabilityModifier.ALL)
  public void addUserAttributeState(Attribute userAttr, State state);

  //This creates a user attribute stub with the given user attribute value and relational operator in it
  @Scriptable(ScriptabilityModifier.ALL)
  public void addUserAttributeValue(Attribute userAttr, RelationalOperator operator, Integer value);

  //This creates a user attribute stub with the given user attribute, state, value, and relational operator in it
  @Scriptable(ScriptabilityModifier.ALL)
  public void addUserAttributeStateValue(Attribute userAttr, State state, RelationalOperator operator, Integer value);

  //This creates a user attribute stub from the given parameters
  @Scriptable(ScriptabilityModifier.ALL)
  public void addUserAttributeField( UserAttributeType userAttrType, AttributeFields userAttrField,
                                     String userAttrFieldValue, State state, RelationalOperator operator,
                                     Integer value );
}

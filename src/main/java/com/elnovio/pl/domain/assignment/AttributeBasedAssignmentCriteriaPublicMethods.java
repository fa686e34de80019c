/*
 * Declares the user-attribute criteria an assignment criteria entity can take: an attribute alone,
 * with a State, with a relational operator and Integer value, or with both. A final form works
 * from an attribute type, field and string value.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.gosu.enums.AttributeFields;
import com.elnovio.pl.system.gosu.enums.RelationalOperator;

import entity.Attribute;

import gw.lang.PublishInGosu;

import typekey.State;
import typekey.UserAttributeType;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface AttributeBasedAssignmentCriteriaPublicMethods {
	public void addUserAttribute(Attribute attr);
	
	public void addUserAttributeState(Attribute attr, State state);
	
	public void addUserAttributeValue(Attribute attr, RelationalOperator operator, Integer value);

	public void addUserAttributeStateValue(Attribute attr, State state, RelationalOperator operator, Integer value);

	public void addUserAttributeField(UserAttributeType attrType, AttributeFields field, String stringValue, State state,
		RelationalOperator operator, Integer value);
}

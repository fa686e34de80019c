package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteria;
import com.elnovio.pl.domain.community.Attribute;
import com.elnovio.pl.domain.community.tl.UserAttributeType;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.typelist.tl.State;

/**
 * Proxy for the AttributeCriteriaElement entity. The two links, to the owning criteria and to
 * Attribute, go through getFieldValue and setFieldValue. Plain columns and typekeys go through the
 * ForCodegen variants.
 */
public abstract class AttributeCriteriaElementStub extends AbstractVersionableBeanProxy implements AttributeCriteriaElementStubI {

  // Foreign Key Accessor Methods


  /**
   * <p>AttributeBasedAssignmentCriteriaID property getter for the AttributeBasedAssignmentCriteria foreign key.</p>
   *
   * @return the AttributeBasedAssignmentCriteriaID property value (possibly null)
  **/
  @Override
  public Key getAttributeBasedAssignmentCriteriaID()   {
    // This key has only a getter. The owner is changed through
    // setAttributeBasedAssignmentCriteria, which writes the same
    // ATTRIBUTEBASEDASSIGNMENTCRITERIA_PROP.
    return (Key) getFieldValue(ATTRIBUTEBASEDASSIGNMENTCRITERIA_PROP.get());
  }

  /**
   * <p>AttributeBasedAssignmentCriteria property getter for the AttributeBasedAssignmentCriteria foreign key.</p>
   *
   * @return the AttributeBasedAssignmentCriteria property value (possibly null)
  **/
  @Override
  public AttributeBasedAssignmentCriteria getAttributeBasedAssignmentCriteria()   {
    // Same property as the key getter above; the trailing true selects the bean form instead of
    // the key.
    return (AttributeBasedAssignmentCriteria) getFieldValue(ATTRIBUTEBASEDASSIGNMENTCRITERIA_PROP.get(), true);
  }

  /**
   * <p>AttributeBasedAssignmentCriteria property setter.</p>
   *
   * @param value the new AttributeBasedAssignmentCriteria property value
  **/
  @Override
  public void setAttributeBasedAssignmentCriteria(AttributeBasedAssignmentCriteria value)   {
    setFieldValue( ATTRIBUTEBASEDASSIGNMENTCRITERIA_PROP.get(), value, true );
  }

  /**
   * <p>Merges the given instances as an imported AttributeBasedAssignmentCriteria</p>
   *
   * @param elem the bean to merge
  **/
  @Override
  public void mergeImportedAttributeBasedAssignmentCriteria(AttributeBasedAssignmentCriteria elem)   {
    // Merges through the same link property that the getters and the setter use.
    mergeForeignKeyBean(  ATTRIBUTEBASEDASSIGNMENTCRITERIA_PROP.get(), elem);
  }


  /**
   * <p>AttributeID property getter for the Attribute foreign key.</p>
   *
   * @return the AttributeID property value (possibly null)
  **/
  @Override
  public Key getAttributeID()   {
    return (Key) getFieldValue(ATTRIBUTE_PROP.get());
  }

  /**
   * <p>AttributeID property setter.</p>
   *
   * @param foreignKeyValue the new AttributeID property value
  **/
  @Override
  public void setAttributeID(Key foreignKeyValue)   {
    // Shares ATTRIBUTE_PROP with setAttribute; both setters write the one link property.
    setFieldValue( ATTRIBUTE_PROP.get(), foreignKeyValue );
  }

  /**
   * <p>Attribute property getter for the Attribute foreign key.</p>
   *
   * @return the Attribute property value (possibly null)
  **/
  @Override
  public Attribute getAttribute()   {
    // Same property as getAttributeID; the trailing true selects the bean form.
    return (Attribute) getFieldValue(ATTRIBUTE_PROP.get(), true);
  }

  /**
   * <p>Attribute property setter.</p>
   *
   * @param value the new Attribute property value
  **/
  @Override
  public void setAttribute(Attribute value)   {
    setFieldValue( ATTRIBUTE_PROP.get(), value, true );
  }

  /**
   * <p>Merges the given instances as an imported Attribute</p>
   *
   * @param elem the bean to merge
  **/
  @Override
  public void mergeImportedAttribute(Attribute elem)   {
    mergeForeignKeyBean(  ATTRIBUTE_PROP.get(), elem);
  }


  // Bean property getters and setters.
  /**
   * <p>AttributeField property getter.</p>
   *
   * @return the AttributeField property value (possibly null)
  **/
  @Override
  public String getAttributeField()   {
    return (String) getFieldValueForCodegen(ATTRIBUTEFIELD_PROP.get());
  }

  /**
   * <p>AttributeField property setter.</p>
   *
   * @param value the new AttributeField property value
  **/
  @Override
  public void setAttributeField(String value)   {
    setFieldValueForCodegen(ATTRIBUTEFIELD_PROP.get(), value);
  }
  

  /**
   * <p>AttributeType property getter.</p>
   *
   * @return the AttributeType property value (possibly null)
  **/
  @Override
  public UserAttributeType getAttributeType()   {
    // AttributeType and State are typekey properties. The cast throws ClassCastException if the
    // stored value belongs to another typelist type; null passes through.
    return (UserAttributeType) getFieldValueForCodegen(ATTRIBUTETYPE_PROP.get());
  }

  /**
   * <p>AttributeType property setter.</p>
   *
   * @param value the new AttributeType property value
  **/
  @Override
  public void setAttributeType(UserAttributeType value)   {
    setFieldValueForCodegen(ATTRIBUTETYPE_PROP.get(), value);
  }
  

  /**
   * <p>AttributeValue property getter.</p>
   *
   * @return the AttributeValue property value (possibly null)
  **/
  @Override
  public String getAttributeValue()   {
    return (String) getFieldValueForCodegen(ATTRIBUTEVALUE_PROP.get());
  }

  /**
   * <p>AttributeValue property setter.</p>
   *
   * @param value the new AttributeValue property value
  **/
  @Override
  public void setAttributeValue(String value)   {
    setFieldValueForCodegen(ATTRIBUTEVALUE_PROP.get(), value);
  }
  

  /**
   * <p>Operator property getter.</p>
   *
   * @return the Operator property value (possibly null)
  **/
  @Override
  public String getOperator()   {
    // Operator is a plain String column, not a typekey, so these accessors enforce no set of
    // allowed values.
    return (String) getFieldValueForCodegen(OPERATOR_PROP.get());
  }

  /**
   * <p>Operator property setter.</p>
   *
   * @param value the new Operator property value
  **/
  @Override
  public void setOperator(String value)   {
    setFieldValueForCodegen(OPERATOR_PROP.get(), value);
  }
  

  /**
   * <p>State property getter.</p>
   *
   * @return the State property value (possibly null)
  **/
  @Override
  public State getState()   {
    return (State) getFieldValueForCodegen(STATE_PROP.get());
  }

  /**
   * <p>State property setter.</p>
   *
   * @param value the new State property value
  **/
  @Override
  public void setState(State value)   {
    setFieldValueForCodegen(STATE_PROP.get(), value);
  }
  

  /**
   * <p>UserField property getter.</p>
   *
   * @return the UserField property value (possibly null)
  **/
  @Override
  public String getUserField()   {
    return (String) getFieldValueForCodegen(USERFIELD_PROP.get());
  }

  /**
   * <p>UserField property setter.</p>
   *
   * @param value the new UserField property value
  **/
  @Override
  public void setUserField(String value)   {
    setFieldValueForCodegen(USERFIELD_PROP.get(), value);
  }
  

  /**
   * <p>Value property getter.</p>
   *
   * @return the Value property value (possibly null)
  **/
  @Override
  public Integer getValue()   {
    // Integer rather than int, because the column may hold null. Auto-unboxing a null result in a
    // caller throws NullPointerException.
    return (Integer) getFieldValueForCodegen(VALUE_PROP.get());
  }

  /**
   * <p>Value property setter.</p>
   *
   * @param value the new Value property value
  **/
  @Override
  public void setValue(Integer value)   {
    setFieldValueForCodegen(VALUE_PROP.get(), value);
  }
  
}

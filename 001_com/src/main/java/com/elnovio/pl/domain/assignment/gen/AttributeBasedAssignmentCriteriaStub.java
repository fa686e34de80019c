package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.assignment.AttributeCriteriaElement;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

/**
 * Proxy for the AttributeBasedAssignmentCriteria entity. It keeps no fields of its own; every
 * accessor reads or writes through the property caches declared in
 * AttributeBasedAssignmentCriteriaStubI.
 */
public abstract class AttributeBasedAssignmentCriteriaStub extends AbstractVersionableBeanProxy implements AttributeBasedAssignmentCriteriaStubI {
  
  // Array Accessors

  /**
   * <p>AttributeCriteria property getter.</p>
   *
   * @return the AttributeCriteria property value (possibly null)
  **/
          @Override
          public AttributeCriteriaElement[] getAttributeCriteria() {
    // The cast throws ClassCastException if the stored value is not an AttributeCriteriaElement
    // array. A null value passes the cast and is returned unchanged.
    return (AttributeCriteriaElement[]) getFieldValue(ATTRIBUTECRITERIA_PROP.get());
  }

  /**
   * <p>Adds the given element of the AttributeCriteria array property to this entity.</p>
   *
   * @param arrayElement the new element to add to the array.
  **/
  @Override
  public void addToAttributeCriteria(AttributeCriteriaElement arrayElement) {
    addArrayElement(ATTRIBUTECRITERIA_PROP.get(), arrayElement);
  }

  /**
   * <p>Removes the given element of the AttributeCriteria array property from this entity.</p>
   *
   * @param arrayElementID the ID of the element to remove.
  **/
    @Override
    public void removeFromAttributeCriteria(Key arrayElementID) {
    // Removal by key first loads the element through this bean's bundle, then takes the same
    // removeArrayElement path as removal by element.
    removeArrayElement(ATTRIBUTECRITERIA_PROP.get(), getBundle().loadBean(arrayElementID));
  }

  /**
   * <p>Removes the given element of the AttributeCriteria array property from this entity.</p>
   *
   * @param arrayElement the element to remove.
  **/
  @Override
  public void removeFromAttributeCriteria(AttributeCriteriaElement arrayElement) {
    removeArrayElement(ATTRIBUTECRITERIA_PROP.get(), arrayElement);
  }

  // Foreign Key Accessor Methods


  /**
   * <p>GroupID property getter for the Group foreign key.</p>
   *
   * @return the GroupID property value (possibly null)
  **/
  @Override
  public Key getGroupID()   {
    return (Key) getFieldValue(GROUP_PROP.get());
  }

  /**
   * <p>GroupID property setter.</p>
   *
   * @param foreignKeyValue the new GroupID property value
  **/
  @Override
  public void setGroupID(Key foreignKeyValue)   {
    setFieldValue( GROUP_PROP.get(), foreignKeyValue );
  }

  /**
   * <p>Group property getter for the Group foreign key.</p>
   *
   * @return the Group property value (possibly null)
  **/
  @Override
  public GroupBase getGroup()   {
    // Reads the same GROUP_PROP as getGroupID; only the trailing true separates this bean form
    // from the key form.
    return (GroupBase) getFieldValue(GROUP_PROP.get(), true);
  }

  /**
   * <p>Group property setter.</p>
   *
   * @param value the new Group property value
  **/
  @Override
  public void setGroup(GroupBase value)   {
    // setGroupID and this setter both write the one GROUP_PROP link, so change the group through
    // either, not both.
    setFieldValue( GROUP_PROP.get(), value, true );
  }

  /**
   * <p>Merges the given instances as an imported Group</p>
   *
   * @param elem the bean to merge
  **/
  @Override
  public void mergeImportedGroup(GroupBase elem)   {
    mergeForeignKeyBean(  GROUP_PROP.get(), elem);
  }

}

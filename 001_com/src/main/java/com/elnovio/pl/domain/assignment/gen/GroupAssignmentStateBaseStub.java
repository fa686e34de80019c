/*
 * Typed accessors for the group-assignment-state entity, where each call becomes a field lookup on
 * the bean proxy, keyed by a property-info cache from GroupAssignmentStateBaseStubI. Column and
 * typekey values go through getFieldValueForCodegen and setFieldValueForCodegen. Link properties
 * go through getFieldValue and setFieldValue, in a key form and a bean form. The Users array
 * changes through add and remove element calls. The eight last-activity and last-review getters
 * and their eight setters keep no state here; they forward to one LastAssignedUserContainerBase
 * delegate that is created on first use and then kept.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase;
import com.elnovio.pl.domain.assignment.impl.LastAssignedUserContainerBaseImpl;

public abstract class GroupAssignmentStateBaseStub extends com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy
  implements com.elnovio.pl.domain.assignment.gen.GroupAssignmentStateBaseStubI
{
	/**
	 * Cached delegate for the last-assigned accessors; stays null until
	 * getLastAssignedUserContainerBaseDelegate first runs.
	 */
	private LastAssignedUserContainerBase _lastAssignedUserContainerBase;
	
	/**
	 * Builds the delegate on the first call, passing this proxy to
	 * LastAssignedUserContainerBaseImpl, and returns that same instance on every later call, so
	 * all sixteen forwarding methods below work on one delegate.
	 */
	public LastAssignedUserContainerBase getLastAssignedUserContainerBaseDelegate()
	{
		if(_lastAssignedUserContainerBase == null){
			_lastAssignedUserContainerBase = new LastAssignedUserContainerBaseImpl(this);
		}
		return _lastAssignedUserContainerBase;
	}
	
  /**
   * Every last-activity and last-review method calls the delegate getter rather than reading the
   * field, so whichever of them runs first still finds a delegate instead of null.
   */
  @Override
  public com.elnovio.pl.domain.community.GroupBase getLastActivityGrp(){
	  return getLastAssignedUserContainerBaseDelegate().getLastActivityGrp();
  }
  
  @Override
  public com.elnovio.commons.entity.Key getLastActivityGrpID(){
	  return getLastAssignedUserContainerBaseDelegate().getLastActivityGrpID();
  }
  
  @Override
  public com.elnovio.pl.domain.community.UserBase getLastActivityUser(){
	  return getLastAssignedUserContainerBaseDelegate().getLastActivityUser();
  }
  
  @Override
  public com.elnovio.commons.entity.Key getLastActivityUserID(){
	  return getLastAssignedUserContainerBaseDelegate().getLastActivityUserID();
  }
  
  @Override
  public com.elnovio.pl.domain.community.GroupBase getLastReviewGrp(){
	  return getLastAssignedUserContainerBaseDelegate().getLastReviewGrp();
  }
  
  @Override
  public com.elnovio.commons.entity.Key getLastReviewGrpID(){
	  return getLastAssignedUserContainerBaseDelegate().getLastReviewGrpID();
  }
  
  @Override
  public com.elnovio.pl.domain.community.UserBase getLastReviewUser(){
	  return getLastAssignedUserContainerBaseDelegate().getLastReviewUser();
  }
  
  @Override
  public com.elnovio.commons.entity.Key getLastReviewUserID(){
	  return getLastAssignedUserContainerBaseDelegate().getLastReviewUserID();
  }
  
  @Override
  public void setLastActivityGrp(com.elnovio.pl.domain.community.GroupBase value){
	  getLastAssignedUserContainerBaseDelegate().setLastActivityGrp(value);
  }
  
  @Override
  public void setLastActivityGrpID(com.elnovio.commons.entity.Key value){
	  getLastAssignedUserContainerBaseDelegate().setLastActivityGrpID(value);
  }
  
  @Override
  public void setLastActivityUser(com.elnovio.pl.domain.community.UserBase value){
	  getLastAssignedUserContainerBaseDelegate().setLastActivityUser(value);
  }
  
  @Override
  public void setLastActivityUserID(com.elnovio.commons.entity.Key value){
	  getLastAssignedUserContainerBaseDelegate().setLastActivityUserID(value);
  }
  
  @Override
  public void setLastReviewGrp(com.elnovio.pl.domain.community.GroupBase value){
	  getLastAssignedUserContainerBaseDelegate().setLastReviewGrp(value);
  }
  
  @Override
  public void setLastReviewGrpID(com.elnovio.commons.entity.Key value){
	  getLastAssignedUserContainerBaseDelegate().setLastReviewGrpID(value);
  }
  
  @Override
  public void setLastReviewUser(com.elnovio.pl.domain.community.UserBase value){
	  getLastAssignedUserContainerBaseDelegate().setLastReviewUser(value);
  }
  
  @Override
  public void setLastReviewUserID(com.elnovio.commons.entity.Key value){
	  getLastAssignedUserContainerBaseDelegate().setLastReviewUserID(value);
  }
	  
  /**
   * The cache from ACTIVITYLOAD_PROP.get() names the slot and the Object result is cast to
   * Integer; a value of another type under this property would fail here with ClassCastException,
   * and a null result unboxed to int would throw NullPointerException.
   */
  @Override
  public java.lang.Integer getActivityLoad(){
      return (java.lang.Integer) getFieldValueForCodegen(GroupAssignmentStateBaseStubI.ACTIVITYLOAD_PROP.get());
  }

  @Override
  public void setActivityLoad(java.lang.Integer value){
      setFieldValueForCodegen(GroupAssignmentStateBaseStubI.ACTIVITYLOAD_PROP.get(), value);
  }
    
  /**
   * The key accessors and the bean accessors for Group all address GROUP_PROP; the key forms use
   * the two-argument getFieldValue and setFieldValue, and the bean forms add a true argument.
   */
  @Override
  public com.elnovio.commons.entity.Key getGroupID(){
      return (com.elnovio.commons.entity.Key) getFieldValue(GroupAssignmentStateBaseStubI.GROUP_PROP.get());
  }
  
  @Override
  public void setGroupID(com.elnovio.commons.entity.Key value){
      setFieldValue(GroupAssignmentStateBaseStubI.GROUP_PROP.get(), value);
  }
  
  @Override
  public com.elnovio.pl.domain.community.GroupBase getGroup(){
      return (com.elnovio.pl.domain.community.GroupBase) getFieldValue(GroupAssignmentStateBaseStubI.GROUP_PROP.get(), true);
  }
  
  @Override
  public void setGroup(com.elnovio.pl.domain.community.GroupBase value){
      setFieldValue(GroupAssignmentStateBaseStubI.GROUP_PROP.get(), value, true);
  }
  
  /**
   * An imported Group bean goes into the GROUP_PROP link through mergeForeignKeyBean, not through
   * setGroup.
   */
  @Override
  public void mergeImportedGroup(com.elnovio.pl.domain.community.GroupBase value){
      mergeForeignKeyBean(GroupAssignmentStateBaseStubI.GROUP_PROP.get(), value);
  }
    
  /**
   * GroupType has a typekey cache but uses the same codegen field calls as the plain columns, and
   * the result is cast to GroupType.
   */
  @Override
  public com.elnovio.pl.domain.community.tl.GroupType getGroupType(){
      return (com.elnovio.pl.domain.community.tl.GroupType) getFieldValueForCodegen(GroupAssignmentStateBaseStubI.GROUPTYPE_PROP.get());
  }

  @Override
  public void setGroupType(com.elnovio.pl.domain.community.tl.GroupType value){
      setFieldValueForCodegen(GroupAssignmentStateBaseStubI.GROUPTYPE_PROP.get(), value);
  }
    
  /**
   * Returns a java.lang.Boolean that can be null, so unboxing it to a primitive boolean would
   * throw NullPointerException.
   */
  @Override
  public java.lang.Boolean isIncludeSubGroups(){
      return (java.lang.Boolean) getFieldValueForCodegen(GroupAssignmentStateBaseStubI.INCLUDESUBGROUPS_PROP.get());
  }

  @Override
  public void setIncludeSubGroups(java.lang.Boolean value){
      setFieldValueForCodegen(GroupAssignmentStateBaseStubI.INCLUDESUBGROUPS_PROP.get(), value);
  }
    
  @Override
  public java.lang.Integer getLockingColumn(){
      return (java.lang.Integer) getFieldValueForCodegen(GroupAssignmentStateBaseStubI.LOCKINGCOLUMN_PROP.get());
  }

  @Override
  public void setLockingColumn(java.lang.Integer value){
      setFieldValueForCodegen(GroupAssignmentStateBaseStubI.LOCKINGCOLUMN_PROP.get(), value);
  }
    
  @Override
  public java.lang.Integer getReviewLoad(){
      return (java.lang.Integer) getFieldValueForCodegen(GroupAssignmentStateBaseStubI.REVIEWLOAD_PROP.get());
  }

  @Override
  public void setReviewLoad(java.lang.Integer value){
      setFieldValueForCodegen(GroupAssignmentStateBaseStubI.REVIEWLOAD_PROP.get(), value);
  }
    
  /**
   * Returns the array held under USERS_PROP, cast to GroupUserAssignmentStateBase[]. No setUsers
   * is declared, so the array changes only through addToUsers and removeFromUsers.
   */
  @Override
  public com.elnovio.pl.domain.assignment.GroupUserAssignmentStateBase[] getUsers(){
      return (com.elnovio.pl.domain.assignment.GroupUserAssignmentStateBase[]) ((com.elnovio.pl.domain.assignment.GroupUserAssignmentStateBase[]) getFieldValue(GroupAssignmentStateBaseStubI.USERS_PROP.get()));
  }
  
  @Override
  public void addToUsers(com.elnovio.pl.domain.assignment.GroupUserAssignmentStateBase value){
      addArrayElement(GroupAssignmentStateBaseStubI.USERS_PROP.get(), value);
  }
  
  /**
   * The key overload first resolves the key to a bean through getBundle().loadBean, then removes
   * that bean, so it takes the same removeArrayElement path as the bean overload below.
   */
  @Override
  public void removeFromUsers(com.elnovio.commons.entity.Key objKey){
      removeArrayElement(GroupAssignmentStateBaseStubI.USERS_PROP.get(), getBundle().loadBean(objKey));
  }
  
  @Override
  public void removeFromUsers(com.elnovio.pl.domain.assignment.GroupUserAssignmentStateBase value){
      removeArrayElement(GroupAssignmentStateBaseStubI.USERS_PROP.get(), value);
  }
  
}

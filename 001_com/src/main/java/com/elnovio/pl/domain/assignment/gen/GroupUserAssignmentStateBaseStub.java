/*
 * Accessors for one user entry of a group assignment state. The Group link is typed as
 * GroupAssignmentStateBase, the entity whose Users array has this type as its element, and the
 * User link points to a UserBase. ActivityLoad, ReviewLoad and LoadCommandID are Integer columns
 * that go through the codegen field calls. Both links use getFieldValue and setFieldValue, with an
 * extra true argument in the bean forms.
 */
package com.elnovio.pl.domain.assignment.gen;

public abstract class GroupUserAssignmentStateBaseStub extends com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy
  implements com.elnovio.pl.domain.assignment.gen.GroupUserAssignmentStateBaseStubI
{
    
  @Override
  public java.lang.Integer getActivityLoad(){
      return (java.lang.Integer) getFieldValueForCodegen(GroupUserAssignmentStateBaseStubI.ACTIVITYLOAD_PROP.get());
  }

  @Override
  public void setActivityLoad(java.lang.Integer value){
      setFieldValueForCodegen(GroupUserAssignmentStateBaseStubI.ACTIVITYLOAD_PROP.get(), value);
  }
    
  /**
   * In this class the Group link can be read by key but not set by key; it is written only through
   * setGroup with a GroupAssignmentStateBase bean.
   */
  @Override
  public com.elnovio.commons.entity.Key getGroupID(){
      return (com.elnovio.commons.entity.Key) getFieldValue(GroupUserAssignmentStateBaseStubI.GROUP_PROP.get());
  }
  
  /**
   * Returns the group assignment state this entry belongs to, not a community GroupBase as the
   * Group link on the other entities does.
   */
  @Override
  public com.elnovio.pl.domain.assignment.GroupAssignmentStateBase getGroup(){
      return (com.elnovio.pl.domain.assignment.GroupAssignmentStateBase) getFieldValue(GroupUserAssignmentStateBaseStubI.GROUP_PROP.get(), true);
  }
  
  @Override
  public void setGroup(com.elnovio.pl.domain.assignment.GroupAssignmentStateBase value){
      setFieldValue(GroupUserAssignmentStateBaseStubI.GROUP_PROP.get(), value, true);
  }
  
  /**
   * Sends an imported assignment-state bean through mergeForeignKeyBean on GROUP_PROP.
   */
  @Override
  public void mergeImportedGroup(com.elnovio.pl.domain.assignment.GroupAssignmentStateBase value){
      mergeForeignKeyBean(GroupUserAssignmentStateBaseStubI.GROUP_PROP.get(), value);
  }
    
  @Override
  public java.lang.Integer getLoadCommandID(){
      return (java.lang.Integer) getFieldValueForCodegen(GroupUserAssignmentStateBaseStubI.LOADCOMMANDID_PROP.get());
  }

  public void setLoadCommandID(java.lang.Integer value){
      setFieldValueForCodegen(GroupUserAssignmentStateBaseStubI.LOADCOMMANDID_PROP.get(), value);
  }
    
  /**
   * Per-user counterpart to ActivityLoad; as an Integer it can be null, so unboxing it needs a
   * null check.
   */
  @Override
  public java.lang.Integer getReviewLoad(){
      return (java.lang.Integer) getFieldValueForCodegen(GroupUserAssignmentStateBaseStubI.REVIEWLOAD_PROP.get());
  }

  @Override
  public void setReviewLoad(java.lang.Integer value){
      setFieldValueForCodegen(GroupUserAssignmentStateBaseStubI.REVIEWLOAD_PROP.get(), value);
  }
    
  /**
   * Unlike Group in this class, User can be assigned by key through setUserID as well as by bean.
   */
  @Override
  public com.elnovio.commons.entity.Key getUserID(){
      return (com.elnovio.commons.entity.Key) getFieldValue(GroupUserAssignmentStateBaseStubI.USER_PROP.get());
  }
  
  @Override
  public void setUserID(com.elnovio.commons.entity.Key value){
      setFieldValue(GroupUserAssignmentStateBaseStubI.USER_PROP.get(), value);
  }
  
  @Override
  public com.elnovio.pl.domain.community.UserBase getUser(){
      return (com.elnovio.pl.domain.community.UserBase) getFieldValue(GroupUserAssignmentStateBaseStubI.USER_PROP.get(), true);
  }
  
  @Override
  public void setUser(com.elnovio.pl.domain.community.UserBase value){
      setFieldValue(GroupUserAssignmentStateBaseStubI.USER_PROP.get(), value, true);
  }
  
  /**
   * Merge path for an imported UserBase on USER_PROP, separate from setUser.
   */
  @Override
  public void mergeImportedUser(com.elnovio.pl.domain.community.UserBase value){
      mergeForeignKeyBean(GroupUserAssignmentStateBaseStubI.USER_PROP.get(), value);
  }
  
}

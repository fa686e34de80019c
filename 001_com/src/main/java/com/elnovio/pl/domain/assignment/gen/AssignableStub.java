/*
 * Exposes assignment data for an owning Assignable as an aspect: the current and previous user,
 * group and queue, plus who made the assignment, its date, status and close date. Every accessor
 * resolves its property through a _DYNPROP constant keyed by the owner's entity type, so the same
 * code reads whatever columns that owner type maps. All accessors rely on getOwner returning the
 * owner given to the constructor. Each link has an ID pair that casts to Key and a bean pair that
 * passes true and casts to the linked type.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.AssignmentStatus;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IEntityType;

import java.util.Date;

/**
 * An aspect associating its owner with an assignment: the current assigned user, group
 * and queue, as well as the previous ones.
 */

public abstract class AssignableStub extends AspectBase implements AssignableStubI{


  

  protected AssignableStub(Assignable _owner) {
    // The owner is cast to BeanProxy for the aspect base class, so an Assignable that is not a
    // BeanProxy fails here with a ClassCastException.
    super ((BeanProxy)_owner);
    
  }
  
  /**
   * Returns the Assignable type.
   */
  public IEntityType getEntityIntrinsicType (){
    // This is the aspect's own type; the accessors below instead use
    // getOwner().getEntityIntrinsicType() to pick the owner-specific property.
    return TYPE.get();
  }
  
  /**
   * Overridden to cast to the owner's correct type.
   */
  public Assignable getOwner (){
    // Narrows the base result so the accessors can call getEntityIntrinsicType on the owner
    // without a cast of their own.
    return (Assignable) super.getOwner();
  }
  
  public Key getAssignedByUserID (){
    // The dynamic property is looked up from the owner's type on each call, so the column read
    // depends on the owning entity type.
    return (Key) getFieldValue(ASSIGNEDBYUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }
  
  /**
   * Writes a Key without the true flag into the same property that setAssignedByUser fills with a
   * bean.
   */
  public void setAssignedByUserID (Key value){
    setFieldValue(ASSIGNEDBYUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()),value);
  }
  
  public UserBase getAssignedByUser (){
    return (UserBase) getFieldValue(ASSIGNEDBYUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()),true);
  }
  
  public void setAssignedByUser (UserBase value){
    setFieldValue(ASSIGNEDBYUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()), value, true);
  }
  
  public Key getAssignedGroupID (){
    return (Key) getFieldValue(ASSIGNEDGROUP_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }
  
  public void setAssignedGroupID (Key value){
    setFieldValue(ASSIGNEDGROUP_DYNPROP.get(getOwner().getEntityIntrinsicType()),value);
  }
  
  public GroupBase getAssignedGroup (){
    return (GroupBase) getFieldValue(ASSIGNEDGROUP_DYNPROP.get(getOwner().getEntityIntrinsicType()),true);
  }
  
  public void setAssignedGroup (GroupBase value){
    setFieldValue(ASSIGNEDGROUP_DYNPROP.get(getOwner().getEntityIntrinsicType()), value, true);
  }
  
  public Key getAssignedQueueID (){
    return (Key) getFieldValue(ASSIGNEDQUEUE_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }
  
  public void setAssignedQueueID (Key value){
    setFieldValue(ASSIGNEDQUEUE_DYNPROP.get(getOwner().getEntityIntrinsicType()),value);
  }
  
  public AssignableQueue getAssignedQueue (){
    return (AssignableQueue) getFieldValue(ASSIGNEDQUEUE_DYNPROP.get(getOwner().getEntityIntrinsicType()),true);
  }
  
  public void setAssignedQueue (AssignableQueue value){
    setFieldValue(ASSIGNEDQUEUE_DYNPROP.get(getOwner().getEntityIntrinsicType()), value, true);
  }
  
  public Key getAssignedUserID (){
    return (Key) getFieldValue(ASSIGNEDUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }
  
  public void setAssignedUserID (Key value){
    setFieldValue(ASSIGNEDUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()),value);
  }
  
  public UserBase getAssignedUser (){
    return (UserBase) getFieldValue(ASSIGNEDUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()),true);
  }
  
  public void setAssignedUser (UserBase value){
    setFieldValue(ASSIGNEDUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()), value, true);
  }
  
  /**
   * Scalar fields such as the assignment date go through the codegen accessors, unlike the link
   * properties above, which use getFieldValue and setFieldValue.
   */
  public Date getAssignmentDate(){
    return (Date) getFieldValueForCodegen(ASSIGNMENTDATE_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }
  
  public void setAssignmentDate (Date value){
    setFieldValueForCodegen(ASSIGNMENTDATE_DYNPROP.get(getOwner().getEntityIntrinsicType()),value);
  }
  
  public AssignmentStatus getAssignmentStatus(){
    return (AssignmentStatus) getFieldValueForCodegen(ASSIGNMENTSTATUS_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }
  
  public void setAssignmentStatus(AssignmentStatus value){
    setFieldValueForCodegen(ASSIGNMENTSTATUS_DYNPROP.get(getOwner().getEntityIntrinsicType()),value);
  }
  
  /**
   * The close date is independent of the assignment date and status here, and no accessor in this
   * class changes one when another is set.
   */
  public Date getCloseDate(){
    return (Date) getFieldValueForCodegen(CLOSEDATE_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }
  
  public void setCloseDate (Date value){
    setFieldValueForCodegen(CLOSEDATE_DYNPROP.get(getOwner().getEntityIntrinsicType()),value);
  }
  
  /**
   * The previous-group, previous-queue and previous-user accessors mirror the assigned ones on
   * separate properties; nothing in this class copies assigned values into them.
   */
  public Key getPreviousGroupID (){
    return (Key) getFieldValue(PREVIOUSGROUP_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }
  
  public void setPreviousGroupID (Key value){
    setFieldValue(PREVIOUSGROUP_DYNPROP.get(getOwner().getEntityIntrinsicType()),value);
  }
  
  public GroupBase getPreviousGroup (){
    return (GroupBase) getFieldValue(PREVIOUSGROUP_DYNPROP.get(getOwner().getEntityIntrinsicType()),true);
  }
  
  public void setPreviousGroup (GroupBase value){
    setFieldValue(PREVIOUSGROUP_DYNPROP.get(getOwner().getEntityIntrinsicType()), value, true);
  }
  
  public Key getPreviousQueueID (){
    return (Key) getFieldValue(PREVIOUSQUEUE_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }
  
  public void setPreviousQueueID (Key value){
    setFieldValue(PREVIOUSQUEUE_DYNPROP.get(getOwner().getEntityIntrinsicType()),value);
  }
  
  /**
   * Passes true and casts to AssignableQueue, the bean counterpart of getPreviousQueueID over the
   * same property.
   */
  public AssignableQueue getPreviousQueue (){
    return (AssignableQueue) getFieldValue(PREVIOUSQUEUE_DYNPROP.get(getOwner().getEntityIntrinsicType()),true);
  }
  
  public void setPreviousQueue (AssignableQueue value){
    setFieldValue(PREVIOUSQUEUE_DYNPROP.get(getOwner().getEntityIntrinsicType()), value, true);
  }
  
  public Key getPreviousUserID (){
    return (Key) getFieldValue(PREVIOUSUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }
  
  public void setPreviousUserID (Key value){
    setFieldValue(PREVIOUSUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()),value);
  }
  
  public UserBase getPreviousUser (){
    return (UserBase) getFieldValue(PREVIOUSUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()),true);
  }
  
  /**
   * Like the other bean setters, this passes true so the UserBase bean, rather than a key, is
   * handed to setFieldValue for PREVIOUSUSER_DYNPROP.
   */
  public void setPreviousUser (UserBase value){
    setFieldValue(PREVIOUSUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()), value, true);
  }
  
}

/*
 * Approval state of an Approvable owner (date, status and requesting user) is read and written
 * through the owner's dynamic properties. Each descriptor from ApprovableStubI is resolved against
 * the owner's entity type on every call. The requesting user is exposed twice, as a Key and as a
 * UserBase, and both forms use the same link property.
 */
package com.elnovio.pl.system.entity.gen;

import gw.entity.IEntityType;

public abstract class ApprovableStub extends com.elnovio.pl.system.entity.aspect.AspectBase implements ApprovableStubI {
  protected ApprovableStub(com.elnovio.pl.system.entity.Approvable theBean) {
    // The cast throws ClassCastException unless the given bean is also a BeanProxy.
    super((com.elnovio.pl.system.entity.proxy.BeanProxy)theBean);
  }

  /**
   * Returns the aspect's own type, while the field accessors below look up properties by the
   * owner's type instead.
   */
  public IEntityType getEntityIntrinsicType() {
    return TYPE.get();
  }

  public com.elnovio.pl.system.entity.Approvable getOwner() {
    return (com.elnovio.pl.system.entity.Approvable)super.getOwner();
  }

  public java.util.Date getApprovalDate() {
    // Looking the descriptor up by the owner's type lets one shared static descriptor serve
    // whichever entity type owns this aspect.
    return (java.util.Date)getFieldValueForCodegen(APPROVALDATE_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }

  public void setApprovalDate(java.util.Date value) {
    setFieldValueForCodegen(APPROVALDATE_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }

  public com.elnovio.pl.domain.community.tl.ApprovalStatus getApprovalStatus() {
    return (com.elnovio.pl.domain.community.tl.ApprovalStatus)getFieldValueForCodegen(APPROVALSTATUS_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }

  public void setApprovalStatus(com.elnovio.pl.domain.community.tl.ApprovalStatus value) {
    setFieldValueForCodegen(APPROVALSTATUS_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }

  public com.elnovio.commons.entity.Key getRequestingUserID() {
    return (com.elnovio.commons.entity.Key)getFieldValue(REQUESTINGUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }

  public void setRequestingUserID(com.elnovio.commons.entity.Key value) {
    setFieldValue(REQUESTINGUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }

  public com.elnovio.pl.domain.community.UserBase getRequestingUser() {
    // Reads the same property as getRequestingUserID; the extra true argument is what yields a
    // UserBase here rather than a Key.
    return (com.elnovio.pl.domain.community.UserBase)getFieldValue(REQUESTINGUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()), true);
  }

  public void setRequestingUser(com.elnovio.pl.domain.community.UserBase value) {
    // Writes the same link property as setRequestingUserID, passing true just as getRequestingUser
    // does.
    setFieldValue(REQUESTINGUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()), value, true);
  }
}

/*
 * Implements four links (last activity group and user, last review group and user) as an aspect
 * attached to an owning bean rather than as fields of its own type. Every accessor resolves its
 * dynamic property against the owner's entity intrinsic type on each call, then reads or writes
 * through AspectBase field access. Each link has a Key pair of accessors and a bean pair over the
 * same property. The bean pair passes true as an extra argument, and the bean getters cast the
 * result to GroupBase or UserBase instead of Key.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IEntityType;

public abstract class LastAssignedUserContainerBaseStub
  extends AspectBase
  implements LastAssignedUserContainerBaseStubI
{
  /**
   * The owner must be a BeanProxy at runtime, or the cast throws ClassCastException.
   */
  protected LastAssignedUserContainerBaseStub(LastAssignedUserContainerBase owner)
  {
    super((BeanProxy)owner);
  }
  
  /**
   * Reports the aspect's own type. The field lookups below resolve against the owner's type
   * instead.
   */
  public IEntityType getEntityIntrinsicType()
  {
    return LastAssignedUserContainerBaseStubI.TYPE.get();
  }
  
  public LastAssignedUserContainerBase getOwner()
  {
    return (LastAssignedUserContainerBase)super.getOwner();
  }
  
  public Key getLastActivityGrpID()
  {
    // The property is resolved against the owner's type on every call, so the field read depends
    // on which entity carries this aspect.
    return (Key)getFieldValue(LASTACTIVITYGRP_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }
  
  public void setLastActivityGrpID(Key value)
  {
    setFieldValue(LASTACTIVITYGRP_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }
  
  public GroupBase getLastActivityGrp()
  {
    // Reads the same property as getLastActivityGrpID. The true flag goes with the bean form, and
    // the result is cast to GroupBase.
    return (GroupBase)getFieldValue(LASTACTIVITYGRP_DYNPROP.get(getOwner().getEntityIntrinsicType()), true);
  }
  
  public void setLastActivityGrp(GroupBase value)
  {
    // Writes the same underlying link as setLastActivityGrpID, so a call to either setter replaces
    // what the other stored.
    setFieldValue(LASTACTIVITYGRP_DYNPROP.get(getOwner().getEntityIntrinsicType()), value, true);
  }
  
  public Key getLastActivityUserID()
  {
    return (Key)getFieldValue(LASTACTIVITYUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }
  
  public void setLastActivityUserID(Key value)
  {
    setFieldValue(LASTACTIVITYUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }
  
  public UserBase getLastActivityUser()
  {
    // Same pattern as the group link: one property backs both the Key and the UserBase accessors.
    return (UserBase)getFieldValue(LASTACTIVITYUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()), true);
  }
  
  public void setLastActivityUser(UserBase value)
  {
    setFieldValue(LASTACTIVITYUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()), value, true);
  }
  
  public Key getLastReviewGrpID()
  {
    return (Key)getFieldValue(LASTREVIEWGRP_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }
  
  public void setLastReviewGrpID(Key value)
  {
    setFieldValue(LASTREVIEWGRP_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }
  
  public GroupBase getLastReviewGrp()
  {
    return (GroupBase)getFieldValue(LASTREVIEWGRP_DYNPROP.get(getOwner().getEntityIntrinsicType()), true);
  }
  
  public void setLastReviewGrp(GroupBase value)
  {
    // Shares LASTREVIEWGRP_DYNPROP with setLastReviewGrpID, so both setters change one link.
    setFieldValue(LASTREVIEWGRP_DYNPROP.get(getOwner().getEntityIntrinsicType()), value, true);
  }
  
  public Key getLastReviewUserID()
  {
    return (Key)getFieldValue(LASTREVIEWUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }
  
  public void setLastReviewUserID(Key value)
  {
    setFieldValue(LASTREVIEWUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }
  
  public UserBase getLastReviewUser()
  {
    return (UserBase)getFieldValue(LASTREVIEWUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()), true);
  }
  
  public void setLastReviewUser(UserBase value)
  {
    // Last of the four links. Like the others, it resolves its property through the owner's type
    // before writing.
    setFieldValue(LASTREVIEWUSER_DYNPROP.get(getOwner().getEntityIntrinsicType()), value, true);
  }
}

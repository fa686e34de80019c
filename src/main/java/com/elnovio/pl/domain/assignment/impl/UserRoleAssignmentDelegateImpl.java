package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Group;
import entity.KeyableBean;
import entity.User;
import entity.UserRoleAssignmentDelegate;

import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.List;

import typekey.UserRole;

/**
 * Exposes a UserRoleAssignmentDelegate's user, group and role through the delegate interface.
 * Every accessor forwards to the owner bean or its internal view, and none holds state of its own.
 */
public class UserRoleAssignmentDelegateImpl
    extends AspectBase
    implements UserRoleAssignmentDelegateInternalMethods {
  public UserRoleAssignmentDelegateImpl( UserRoleAssignmentDelegate owner ) {
    super( owner );
  }

  protected UserRoleAssignmentDelegate getOwner() {
    return (UserRoleAssignmentDelegate) super.getOwner();
  }

  public KeyableBean getUserRoleOwner() {
    // Inspect all cached arrays for foreign keys in this bean.  The
    // entity owning the UserRoleAssignmentDelegate is normally mirrored
    // in one of these arrays.
    List<ILinkPropertyInfo> ownerLinks =
        getOwner().getIntrinsicType().getTypeInfo_Entity().getCachedArrayForeignKeysInDMFile();
    // Just look for one of the arrays that is not null and assume that
    // the first one is the owner.
    for( ILinkPropertyInfo link : ownerLinks ) {
      // The first non-null cached array foreign key wins. If several are set, the list order
      // decides which owner gets loaded.
      if( getRawFieldValue( link ) != null ) {
        // Found one of the arrays that refers to this member,
        // go load the Role Assignment Member's owner bean
        return getBundle().loadBean( (Key) getRawFieldValue( link ) );
      }
    }
    // When no such key is set, the delegate's own bean is returned as its owner.
    return InternalMethods.asUserRoleAssignmentDelegateInternal( getOwner() ).asKeyableBean();
  }

  public Key getGroupID() {
    return InternalMethods.asUserRoleAssignmentDelegateInternal( getOwner() ).getAssignedGroupID();
  }

  public void setGroupID( Key value ) {
    InternalMethods.asUserRoleAssignmentDelegateInternal( getOwner() ).setAssignedGroupID( value );
  }

  public Group getGroup() {
    return InternalMethods.asUserRoleAssignmentDelegateInternal( getOwner() ).getAssignedGroup();
  }

  public void setGroup( Group value ) {
    InternalMethods.asUserRoleAssignmentDelegateInternal( getOwner() ).setAssignedGroup( value );
  }

  public Key getUserID() {
    return InternalMethods.asUserRoleAssignmentDelegateInternal( getOwner() ).getAssignedUserID();
  }

  public void setUserID( Key value ) {
    InternalMethods.asUserRoleAssignmentDelegateInternal( getOwner() ).setAssignedUserID( value );
  }

  public User getUser() {
    return getOwner().getAssignedUser();
  }

  public void setUser( User value ) {
    getOwner().setAssignedUser( value );
  }

  public UserRole getAssignmentRole() {
    return getOwner().getRole();
  }

  public void setAssignmentRole( UserRole userRole ) {
    getOwner().setRole( userRole );
  }
}

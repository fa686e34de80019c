/*
 * Manages the role assignments of one UserRoleOwner: it creates, finds, removes and validates the
 * assignment beans held in the owner's RoleAssignments array. Every lookup scans that array
 * afresh, and new assignments are created inside a bundle as instances of the entity type that
 * declares _ownerProperty. Subclasses supply the constraint category that marks a role as
 * exclusive, and the owner name used in messages. assignUserRole deletes the active assignments of
 * an exclusive role before adding a new one, and validateAssignments reports duplicate user and
 * role pairs and exclusive roles with more than one active assignment.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.UserMessage;
import com.elnovio.pl.system.security.PermCheck;

import entity.Group;
import entity.User;
import entity.UserRoleAssignmentDelegate;
import entity.UserRoleOwner;

import gw.entity.IEntityPropertyInfo;
import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.HashBag;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.Assert;
import gw.rules.ExecutionSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

import typekey.UserRole;
import typekey.UserRoleConstraint;

public abstract class UserRoleOwnerDelegateBase {
  protected UserRoleOwner _owner;
  /**
   * Property of the assignment entity that points back to the owner; its declaring entity type is
   * the type instantiated for new assignments and for typed result arrays.
   */
  protected IEntityPropertyInfo _ownerProperty;
    protected static final String ROLE_ASSIGNMENTS_PROP_NAME = "RoleAssignments";

  protected UserRoleOwnerDelegateBase( UserRoleOwner owner, IEntityPropertyInfo ownerProperty ) {
    _owner = owner;
    _ownerProperty = ownerProperty;
  }

  /**
   * Returns an existing assignment of this user to the role unchanged, without looking at its
   * group; only when none exists is a new one created. Example: if role R is exclusive and users A
   * and B hold active R assignments, assigning C to R deletes both in the bundle and then adds one
   * for C.
   */
  public UserRoleAssignmentDelegate assignUserRole( User user, Group group, UserRole role ) {
    // make sure that a role was actually passed in
    if( role == null )
      return null;

    // obtain a bundle to associate the new records into
    Bundle bundle = getUserRoleOwner().getBundle();

    UserRoleAssignmentDelegate userRoleAssignment = getUserRoleAssignment( user, role );

    if( userRoleAssignment == null ) {
      // check for if this is an exclusive role and will need clean up other delegates with that role
      if( isExclusive( role ) ) {
        // The existing assignments are deleted before the new one is added.
        UserRoleAssignmentDelegate[] currentAssignmentsForRole = getActiveUserRoleAssignments( role );
        for( int i = 0; i < currentAssignmentsForRole.length; i++ ) {
          UserRoleAssignmentDelegate assignmentBase = currentAssignmentsForRole[i];
          // Each assignment is deleted in the owner's bundle through its keyable bean form.
          bundle.delete( InternalMethods.asUserRoleAssignmentDelegateInternal( assignmentBase ).asKeyableBean() );
        }
      }
      userRoleAssignment = addUserRoleAssignment( bundle, user, group, role );
    }

    return userRoleAssignment;
  }

  /**
   * Removes only the first assignment matching the user's ID and the role; it does nothing when
   * none matches, and any further matches stay.
   */
  public void unassignUserRole( User user, UserRole role ) {
    // obtain the bundle of the owner to delete the assignment from
    Bundle bundle = getUserRoleOwner().getBundle();

    UserRoleAssignmentDelegate userRoleAssignment = getUserRoleAssignment( user, role );
    if( userRoleAssignment != null ) {
      bundle.delete( InternalMethods.asUserRoleAssignmentDelegateInternal( userRoleAssignment ).asKeyableBean() );
    }
  }

  /**
   * Creates the bean in the given bundle, sets its role and appends it to the owner's
   * RoleAssignments before calling assign, so the assignment already belongs to the owner when the
   * group and user are set.
   */
  UserRoleAssignmentDelegate addUserRoleAssignment( Bundle bundle, User user, Group group, UserRole role ) {
    UserRoleAssignmentDelegate userRoleAssignment = createNewUserRoleAssignment( bundle );

    userRoleAssignment.setRole( role );
    InternalMethods.asUserRoleOwnerInternal( _owner ).addToRoleAssignments( userRoleAssignment );
    userRoleAssignment.assign( group, user );
    return userRoleAssignment;
  }

  /**
   * Duplicate checks run before exclusivity checks, so their messages come first; an owner with no
   * problems yields an empty array, not null.
   */
  public UserMessage[] validateAssignments() {
    List failures = new ArrayList();

    checkDuplicateRoleAssignment( failures );
    checkExclusiveConstraints( failures );

    return (UserMessage[]) failures.toArray( new UserMessage[failures.size()] );
  }

  private void checkDuplicateRoleAssignment( List failures ) {
    // We need a bag to track pairs of users and user roles.  A UserRolePair is equal
    // to another if both its User and its UserRole are equal.
    Bag UserRoleBag = new HashBag();

    UserRoleAssignmentDelegate[] assignments = InternalMethods.asUserRoleOwnerInternal( getUserRoleOwner() ).getRoleAssignments();
    // Active and inactive assignments alike are counted; those missing a user or role are skipped.
    // Example: three assignments of user U to role R give the pair a bag count of 3, and because
    // the loop below walks uniqueSet, one message is produced for that pair, not three.
    for( int i = 0; i < assignments.length; i++ ) {
      UserRoleAssignmentDelegate assignment = assignments[i];
      User user = assignment.getAssignedUser();
      UserRole role = assignment.getRole();
      if( ( user != null ) && ( role != null ) ) {
        UserRoleBag.add( new UserRolePair( user, role ) );
      }
    }

    // Report every pair that occurs more than once.
    Iterator iter = UserRoleBag.uniqueSet().iterator();
    while( iter.hasNext() ) {
      UserRolePair userRolePair = (UserRolePair) iter.next();
      if( UserRoleBag.getCount( userRolePair ) > 1 ) {
        // create a message for this duplicate role assignment
        Object[] args = {userRolePair.getUser(), userRolePair.getUserRole().getDisplayName(),
            getUserRoleOwnerNameForError()};
        failures.add(
            new UserMessage(
                new DisplayKey( "Java.UserRoles.ValidationError.DuplicateRoles" ), args ) );
      }
    }
  }

  /**
   * Bag key for a user and role; both are asserted non-null so equals and hashCode can dereference
   * them without checks.
   */
  private static class UserRolePair {
    private User _user;
    private UserRole _userRole;

    public UserRolePair( User user, UserRole userRole ) {
      Assert.check( ( user != null ) ? null : "user cannot be null" );
      Assert.check( ( userRole != null ) ? null : "userRole cannot be null" );

      _user = user;
      _userRole = userRole;
    }

    public User getUser() {
      return _user;
    }

    public UserRole getUserRole() {
      return _userRole;
    }

    public boolean equals( Object o ) {
      if( this == o ) return true;
      if( !( o instanceof UserRolePair ) ) return false;

      final UserRolePair userRolePair = (UserRolePair) o;

      if( !_user.equals( userRolePair._user ) ) return false;
      if( !_userRole.equals( userRolePair._userRole ) ) return false;

      return true;
    }

    public int hashCode() {
      int result;
      result = _user.hashCode();
      // Combines the two hashes as 29 times the user hash plus the role hash, matching equals,
      // which compares both fields.
      result = 29 * result + _userRole.hashCode();
      return result;
    }
  }

  private void checkExclusiveConstraints( List failures ) {
    // loop over all exclusive user roles to make sure that only one is assigned to the organization
    List exclusiveRoles = getExclusiveRoles();
    Iterator iter = exclusiveRoles.iterator();
    while( iter.hasNext() ) {
      UserRole role = (UserRole) iter.next();
      // Only active assignments count, so one active and several inactive assignments of an
      // exclusive role pass; each offending role yields one message.
      if( getActiveUserRoleAssignments( role ).length > 1 ) {
        // create a message for this illegal exclusive assignment
        Object[] args = {getUserRoleOwnerNameForError(), role.getDisplayName()};
        failures.add(
            new UserMessage( new DisplayKey( "Java.UserRoles.ValidationError.Exclusive" ), args ) );
      }
    }
  }

  /**
   * Scans every UserRole type key and keeps those carrying the subclass's exclusive constraint
   * category; an empty result means no exclusivity messages.
   */
  private List getExclusiveRoles() {
    List result = new ArrayList();
    List userRoles = UserRole.getAllTypeKeys();
    for( int i = 0; i < userRoles.size(); i++ ) {
      UserRole userRole = (UserRole) userRoles.get(i);
      if( isExclusive( userRole ) ) {
        result.add( userRole );
      }
    }
    return result;
  }

  /**
   * Returns the first assignment with this role, whatever its user or active flag. A new one is
   * linked to the owner through _ownerProperty rather than addToRoleAssignments, and has no user
   * or group set here.
   */
  public UserRoleAssignmentDelegate getOrCreateUserRoleAssignmentByRole( UserRole role, Bundle bundle ) {
    UserRoleAssignmentDelegate assignment = getUserRoleAssignmentByRole( role );
    if( assignment == null ) {
      assignment = createUserRoleAssignment( bundle );
      assignment.setRole( role );
    }

    return assignment;
  }

  public UserRoleAssignmentDelegate[] getActiveUserRoleAssignments( UserRole userRole ) {
    List result = new ArrayList();

    UserRoleAssignmentDelegate[] assignments = InternalMethods.asUserRoleOwnerInternal( getUserRoleOwner() ).getRoleAssignments();
    for( int i = 0; i < assignments.length; i++ ) {
      UserRoleAssignmentDelegate assignment = assignments[i];
      // isActive is compared with Boolean.TRUE, so a null active flag counts as inactive.
      if( userRole.equals( assignment.getRole() ) && Boolean.TRUE.equals( assignment.isActive() ) ) {
        result.add( assignment );
      }
    }

    // The array is made with the assignment entity's own array type, so the cast of toArray's
    // result holds; with no matches it has length zero.
    return (UserRoleAssignmentDelegate[]) result.toArray( makeUserRoleAssignmentArray( result.size() ) );
  }

  public UserRoleAssignmentDelegate getUserRoleAssignment( User user, UserRole userRole ) {
    UserRoleAssignmentDelegate[] assignments = InternalMethods.asUserRoleOwnerInternal( getUserRoleOwner() ).getRoleAssignments();
    for( int i = 0; i < assignments.length; i++ ) {
      UserRoleAssignmentDelegate assignment = assignments[i];
      // Matches by the assigned user's ID rather than the User bean and returns the first hit, or
      // null; the user must be non-null because its ID is read.
      if( user.getID().equals( InternalMethods.asUserRoleAssignmentDelegateInternal( assignment ).getAssignedUserID() )
          && userRole.equals( assignment.getRole() ) ) {
        return assignment;
      }
    }

    return null;
  }

  public boolean isExclusive( UserRole userRole ) {
    // Exclusivity is a category on the role type key; which category counts comes from the
    // subclass.
    return userRole.hasCategory( getExclusiveConstraint() );
  }

  protected abstract UserRoleConstraint getExclusiveConstraint();

  public UserRoleOwner getUserRoleOwner() {
    return _owner;
  }

  protected abstract String getUserRoleOwnerNameForError();

  public boolean autoAssignRole( UserRole role ) {
    // Sets up the assign permission check for the owner before any assignment is created; the
    // finally block clears it even when creation or autoAssign throws.
    PermCheck.setAndCheckAssign( _owner );
    try
    {
      UserRoleAssignmentDelegate userRoleAssignmentImpl;
      
      // Exclusive roles reuse the first assignment for the role when one exists, so repeated calls
      // add nothing more; non-exclusive roles get a new assignment on every call.
      if ( _owner.isExclusive(role) )
      {
        userRoleAssignmentImpl = _owner.getUserRoleAssignmentByRole( role );
        if( userRoleAssignmentImpl == null ) {
          userRoleAssignmentImpl = createNewUserRoleAssignment( _owner.getBundle() );

          userRoleAssignmentImpl.setRole( role );
          InternalMethods.asUserRoleOwnerInternal( _owner ).addToRoleAssignments( userRoleAssignmentImpl );
        }
      }
      else
      {
        userRoleAssignmentImpl = createNewUserRoleAssignment( _owner.getBundle() );

        userRoleAssignmentImpl.setRole( role );
        InternalMethods.asUserRoleOwnerInternal( _owner ).addToRoleAssignments( userRoleAssignmentImpl );
      }

      // The method's result is whatever the assignment's autoAssign reports.
      return userRoleAssignmentImpl.autoAssign();
    }
    finally
    {
      PermCheck.clear();
    }
  }

  public UserRoleAssignmentDelegate getUserRoleAssignmentByRole( UserRole role ) {
    UserRoleAssignmentDelegate[] assignments = InternalMethods.asUserRoleOwnerInternal( _owner ).getRoleAssignments();
    for( int i = 0; i < assignments.length; i++ ) {
      UserRoleAssignmentDelegate assignment = assignments[i];
      // ObjectUtils.equals is null-safe, so a null role matches the first assignment whose role is
      // also null.
      if( ObjectUtils.equals( role, assignment.getRole() ) ) {
        return assignment;
      }
    }
    return null;
  }

  public UserRoleAssignmentDelegate getCurrentRoleAssignment() {
    // obtain the member from the current execution session.
    ExecutionSession session = ExecutionSession.getCurrent();
    if( session != null ) {
      // Only an attribute that is a UserRoleAssignmentDelegate is returned; no session, no
      // attribute or an attribute of another type gives null.
      Object assignable = session.getAttribute( "Assignment" );
      if( assignable instanceof UserRoleAssignmentDelegate ) {
        return (UserRoleAssignmentDelegate) assignable;
      }
    }
    return null;
  }

  public UserRoleAssignmentDelegate[] getUserRoleAssignmentsByRole( UserRole role ) {
    UserRoleAssignmentDelegate[] assignments = InternalMethods.asUserRoleOwnerInternal( _owner ).getRoleAssignments();
    List<UserRoleAssignmentDelegate> userRoleAssignments = new ArrayList<UserRoleAssignmentDelegate>();
    for( int i = 0; i < assignments.length; i++ ) {
      UserRoleAssignmentDelegate assignment = assignments[i];
      if( ObjectUtils.equals( role, assignment.getRole() ) ) {
        userRoleAssignments.add( assignment );
      }
    }

    return userRoleAssignments.toArray( makeUserRoleAssignmentArray( userRoleAssignments.size() ) );
  }

  protected UserRoleAssignmentDelegate createUserRoleAssignment( Bundle bundle ) {
    UserRoleAssignmentDelegate assignment = createNewUserRoleAssignment( bundle );
    // Sets the back-reference property on the new assignment to this owner through the property's
    // accessor.
    _ownerProperty.getAccessor().setValue( assignment, _owner );

    return assignment;
  }

  /**
   * Creates the bean without linking it to the owner; callers do the linking.
   */
  private UserRoleAssignmentDelegate createNewUserRoleAssignment( Bundle bundle ) {
    return (UserRoleAssignmentDelegate) bundle.newBeanInstance(
        _ownerProperty.getOwnersType_Entity() );
  }

  private UserRoleAssignmentDelegate[] makeUserRoleAssignmentArray( int iLength ) {
    return (UserRoleAssignmentDelegate[]) _ownerProperty.getOwnersType_Entity().
        makeArrayInstance( iLength );
  }
}

package com.elnovio.pl.domain.assignment;

import gw.pl.persistence.core.Key;
import entity.KeyableBean;
import entity.Assignable;
import entity.Group;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

/**
 * Prefers users already tied to the assignable, as long as they are still in the group and allowed
 * to own it.
 */
public class PriorCaseInvolvementSelector extends Selector
{
  public PriorCaseInvolvementSelector( AssignmentResolver resolver )
  {
    super( resolver );
  }

  /**
   * Tries to find a user who is a member of the given group and may own the assignable.
   * The current owner of the assignable is checked first; if it is not suitable,
   * the previous owner is checked.
   *
   * @return Key for user ID, or null if no suitable user was found
   */
  public Key getPreviouslyInvolvedUserID( KeyableBean assignableOwner, Assignable assignable, Key groupID )
  {
    // Certain incoming data might not be initialized correctly (editable incomplete documents, etc.)
    // so we need to bail out of this processing loop if the incoming assignable owner is null
    if( assignableOwner == null )
    {
      PLLoggerCategory.ASSIGNMENT.error( "PriorCaseInvolvementSelector: AssignableOwner is null. Returning null." );
      return null;
    }

    if( groupID == null )
    {
      PLLoggerCategory.ASSIGNMENT.error( "PriorCaseInvolvementSelector: group id Key is null. Returning null." );
      return null;
    }

    // The current owner is tried before the previous owner. Each must be non-null, a member of the
    // group, and have no missing ownership permission, which getMissingPermissionToOwn reports as
    // null.
    Key caseOwner = assignable.getAssignedUserID();
    // The key must load a GroupBase, otherwise the cast throws.
    Group group = (Group) PLDependencies.getCommonDependencies().getEntitySource().loadBean( groupID );
    //try to be the current owner.
    if( caseOwner != null &&
        group.isMember( caseOwner ) && getAssignmentEngine().getMissingPermissionToOwn( assignableOwner, caseOwner ) == null)
    {
      PLLoggerCategory.ASSIGNMENT.debug( "PriorCaseInvolvementSelector: selecting the current case owner " + caseOwner );
      return caseOwner;
    }
    else
    {
      PLLoggerCategory.ASSIGNMENT.debug( "PriorCaseInvolvementSelector: no current case owner, so trying current subcase owners" );
    }

    //the current owner can't be used, so check the previous owner.
    Key previousClaimOwner = assignable.getPreviousUserID();
    if( previousClaimOwner != null &&
        group.isMember( previousClaimOwner ) && getAssignmentEngine().getMissingPermissionToOwn( assignableOwner, previousClaimOwner ) == null )
    {
      PLLoggerCategory.ASSIGNMENT.debug( "PriorCaseInvolvementSelector: selecting previous case owner" + previousClaimOwner);
      return previousClaimOwner;
    }
    else
    {
      PLLoggerCategory.ASSIGNMENT.debug( "PriorCaseInvolvementSelector: no previous case owner found, so trying previous subcase owners" );
    }

    PLLoggerCategory.ASSIGNMENT.debug( "PriorCaseInvolvementSelector: no assignable user found, so returning null" );
    return null;
  }

  /**
   * Overridable. Every permission check in this class goes through it.
   */
  protected AssignmentEngine getAssignmentEngine()
  {
    return PLDependencies.getAssignmentEngine();
  }

  /**
   * Returns the assigned user of the first member that passes the same three tests, so array order
   * decides. An empty array gives null.
   */
  protected Key searchCurrentOwners(Assignable bean, Assignable[] members, Group group)
  {
    for( int i = 0; i < members.length; i++ )
    {
      Key userId = members[i].getAssignedUserID();
      if (userId != null &&
          group.isMember(userId) &&
          getAssignmentEngine().getMissingPermissionToOwn(bean, userId) == null)
      {
        return userId;
      }
    }
    return null;
  }

  /**
   * Same as searchCurrentOwners, but checks each entry's previous user.
   */
  protected Key searchPriorOwners(Assignable bean, Assignable[] priorAssignably, Group group)
  {
    for( int j = 0; j < priorAssignably.length; j++ )
    {
      Key userId = priorAssignably[j].getPreviousUserID();
      if (userId != null &&
          group.isMember(userId) &&
          getAssignmentEngine().getMissingPermissionToOwn(bean, userId) == null)
      {
        return userId;
      }
    }
    return null;
  }

}

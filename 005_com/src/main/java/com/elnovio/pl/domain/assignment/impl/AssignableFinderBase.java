package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.assignment.AssignableFinder;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.query.Finder;

import entity.Assignable;
import entity.Group;
import entity.GroupUser;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;

import typekey.AssignmentStatus;

public abstract class AssignableFinderBase extends Finder implements AssignableFinder
{
  /**
   * Cached key of the default owner. It is filled on first use by getDefaultOwnerId().
   */
  private Key _defaultOwnerId = null;

  /**
   * @see AssignableFinder#findUnassignedByGroup(Group)
   */
  @Override
  public IQueryBeanResult findUnassignedByGroup(final Group group)
  {
    // Matches objects in the group whose status is anything other than assigned, including objects
    // with no user set. A null group fails at getID().
    Query q = new QueryImpl(getAssignableClass());
    q.getPrimaryTableObject().getRestriction().compareEquals(Assignable.ASSIGNEDGROUP_DYNPROP.get(getAssignableClass()), group.getID(), true);
    q.getPrimaryTableObject().getRestriction().compare(Assignable.ASSIGNMENTSTATUS_DYNPROP.get(getAssignableClass()),
        Relop.NE_RELOP,
        AssignmentStatus.TC_ASSIGNED.get(),
        false);
    return q.getProcessor();
  }

  /**
   * @see AssignableFinder#findStaleOrFailedAssignmentsByGroup(Group)
   */
  @Override
  public IQueryBeanResult findStaleOrFailedAssignmentsByGroup(final Group group)
  {
    ArgCheck.nonNull(group, "group");
    Query q = new QueryImpl(getAssignableClass());
    // Restrict to only assignable objects that got assigned successfully.
    q.getPrimaryTableObject().getRestriction().compareEquals(Assignable.ASSIGNMENTSTATUS_DYNPROP.get(getAssignableClass()),
        AssignmentStatus.TC_ASSIGNED.get(),
        false);
    // Restrict to only assignable object which have the group to be matched against.
    q.getPrimaryTableObject().getRestriction().compareEquals(Assignable.ASSIGNEDGROUP_DYNPROP.get(getAssignableClass()), group.getID(), true);
    // Restrict assignable object which have a user assigned to them
    q.getPrimaryTableObject().getRestriction().compare(Assignable.ASSIGNEDUSER_DYNPROP.get(getAssignableClass()), Relop.NE_RELOP, null, false);
    // Restrict to only assignable object whose assigned user is not a member (GroupUser) of the group.
    TableObject userGroups = q.getPrimaryTableObject().getRestriction().antiReverseJoinThroughSubquery(Assignable.ASSIGNEDUSER_DYNPROP.get(getAssignableClass()),
        GroupUser.USER_PROP.get());
    // The anti-join keeps only objects that have no GroupUser row tying their assigned user to
    // this group as a member.
    userGroups.getRestriction().compareEquals(GroupUser.GROUP_PROP.get(), group.getID(), true);
    userGroups.getRestriction().compareEquals(GroupUser.MEMBER_PROP.get(), Boolean.TRUE, false);
    // If the default owner user is a member of the group that we are assigning this to, we purposely ignore it as a candidate owner.
    Key defaultOwnerId = getDefaultOwnerId();
    // This drops the default owner's membership row from the subquery. Objects assigned to the
    // default owner are then reported even when that user belongs to the group.
    if (group.isMember(defaultOwnerId))
    {
      userGroups.getRestriction().compare(GroupUser.USER_PROP.get(), Relop.NE_RELOP, defaultOwnerId, true);
    }
    return q.getProcessor();
  }

  /**
   * Returns the assignable entity type this finder queries.
   */
  abstract protected IEntityType getAssignableClass();

  /**
   * Synchronized so concurrent callers share one lookup. A null result is not cached, so the
   * lookup runs again on the next call.
   */
  private synchronized Key getDefaultOwnerId()
  {
    if (_defaultOwnerId == null)
    {
      _defaultOwnerId = PLDependencies.getUserFinder().findDefaultOwner();
    }
    return _defaultOwnerId;
  }

}

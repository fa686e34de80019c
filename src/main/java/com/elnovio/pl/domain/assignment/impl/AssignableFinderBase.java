/*
 * Builds queries over whichever assignable entity type a subclass names through
 * getAssignableClass, with every restriction placed on that type's assigned-group, status and
 * assigned-user columns. One query finds items in a group that are not marked assigned. The other
 * finds items still marked assigned to a user in the group where that user has no active
 * membership row for the group. The default owner's key is fetched once per instance and then
 * reused by the second query.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.assignment.AssignableFinder;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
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

public abstract class AssignableFinderBase extends Finder implements AssignableFinder {

  @Override
  public IQueryBeanResult findUnassignedByGroup(Group group) {
    Query q = new QueryImpl(getAssignableClass());
    Restriction r = q.getPrimaryTableObject().getRestriction();
    // The group key is read without a null check, so a null group fails here rather than through
    // ArgCheck as in the method below.
    r.compareEquals(Assignable.ASSIGNEDGROUP_DYNPROP.get(getAssignableClass()), group.getID(), true);
    r.compare(Assignable.ASSIGNMENTSTATUS_DYNPROP.get(getAssignableClass()), Relop.NE_RELOP, AssignmentStatus.TC_ASSIGNED, false);
    return q.getProcessor();
  }

  @Override
  public IQueryBeanResult findStaleOrFailedAssignmentsByGroup(Group group) {
    ArgCheck.nonNull(group, "group");
    Query q = new QueryImpl(getAssignableClass());
    Restriction r = q.getPrimaryTableObject().getRestriction();

    //Status is ASSIGNED
    r.compareEquals(Assignable.ASSIGNMENTSTATUS_DYNPROP.get(getAssignableClass()), AssignmentStatus.TC_ASSIGNED, false);

    //Group is group
    r.compareEquals(Assignable.ASSIGNEDGROUP_DYNPROP.get(getAssignableClass()), group.getID(), true);

    //AssignedUser is not null
    r.compare(Assignable.ASSIGNEDUSER_DYNPROP.get(getAssignableClass()), Relop.NE_RELOP, null, false);

    //User is no longer in Group
    TableObject userGroups = r.antiReverseJoinThroughSubquery(Assignable.ASSIGNEDUSER_DYNPROP.get(getAssignableClass()), GroupUser.USER_PROP.get());
    userGroups.getRestriction().compareEquals(GroupUser.GROUP_PROP.get(), group.getID(), true);
    userGroups.getRestriction().compareEquals(GroupUser.MEMBER_PROP.get(), Boolean.TRUE, false);

    Key defaultOwnerId = getDefaultOwnerId();

    // With this exclusion, the default owner's own membership row never matches the subquery, so
    // items held by the default owner in this group are returned as stale even though the owner is
    // a member.
    if (group.isMember(defaultOwnerId)) {
      // Ignore the default owner's own membership in the group
      userGroups.getRestriction().compare(GroupUser.USER_PROP.get(), Relop.NE_RELOP, defaultOwnerId, true);
    }

    return q.getProcessor();
  }

  /**
   * Every query here is built on the returned type and uses it to resolve the Assignable
   * properties.
   */
  protected abstract IEntityType getAssignableClass();

  private Key _defaultOwnerId = null;
  /**
   * Lazily caches the lookup under the instance lock; if the lookup yields null, the field stays
   * null and the lookup repeats on the next call.
   */
  private synchronized Key getDefaultOwnerId() {
    if (_defaultOwnerId == null) {
      _defaultOwnerId = PLDependencies.getUserFinder().findDefaultOwner();
    }
    return _defaultOwnerId;
  }
}
